/*
 * Immutable playback flags plus an fx1 mode and a tag, where the no-argument constructor turns
 * every flag on and sets mode to fx1.Inherit. Equality and hashing use the four flags and mode
 * only, so two instances that differ just in tag compare equal and hash alike.
 */
package unnamed;

public final class AnimationOptions {
    public final boolean autoPlay;
    public final boolean clipping;
    public final boolean loop;
    public final fx1 mode;
    public final boolean reverse;
    public final String tag;

    public AnimationOptions() {
        this.autoPlay = true;
        this.loop = true;
        this.mode = fx1.Inherit;
        this.reverse = true;
        this.clipping = true;
        this.tag = "";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnimationOptions)) {
            return false;
        }
        AnimationOptions animationOptions = (AnimationOptions) obj;
        return this.autoPlay == animationOptions.autoPlay && this.loop == animationOptions.loop && this.mode == animationOptions.mode && this.reverse == animationOptions.reverse && this.clipping == animationOptions.clipping;
    }

    @Override
    public final int hashCode() {
        // Folds autoPlay, loop, mode, reverse and clipping in that order through
        // ToStringHelper.combine with multiplier 31, leaving tag out to match equals.
        return Boolean.hashCode(this.clipping) + ToStringHelper.combine((this.mode.hashCode() + ToStringHelper.combine(Boolean.hashCode(this.autoPlay) * 31, 31, this.loop)) * 31, 31, this.reverse);
    }
}
