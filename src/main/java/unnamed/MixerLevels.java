/*
 * Immutable value holding an on/off flag and four integer levels, with equality, hashing and a
 * text form over all five fields.
 */
package unnamed;

public final class MixerLevels {
   public final boolean enabled;
   public final int gain;
   public final int bass;
   public final int mid;
   public final int treble;

   public MixerLevels(boolean enabled, int gain, int bass, int mid, int treble) {
      this.enabled = enabled;
      this.gain = gain;
      this.bass = bass;
      this.mid = mid;
      this.treble = treble;
   }

   @Override
    public final boolean equals(Object other) {
        // The checks run in field order and stop at the first difference; any object that is not a
        // MixerLevels, null included, is unequal.
        if (this == other) {
            return true;
        }
        if (!(other instanceof MixerLevels)) {
            return false;
        }

        MixerLevels that = (MixerLevels) other;
        if (this.enabled != that.enabled) {
            return false;
        }
        if (this.gain != that.gain) {
            return false;
        }
        if (this.bass != that.bass) {
            return false;
        }
        if (this.mid != that.mid) {
            return false;
        }
        if (this.treble != that.treble) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from the hash of enabled times 31, folds in gain, bass and mid through
        // Outlines.hashStep, then adds the hash of treble; it uses the same fields as equals.
        int result = Boolean.hashCode(this.enabled) * 31;
        result = Outlines.hashStep(this.gain, result, 31);
        result = Outlines.hashStep(this.bass, result, 31);
        result = Outlines.hashStep(this.mid, result, 31);
        return Integer.hashCode(this.treble) + result;
    }

    @Override
    public final String toString() {
        // Produces, for example, MixerLevels(enabled=true, gain=5, bass=0, mid=-2, treble=3).
        return "MixerLevels(enabled="
                + this.enabled
                + ", gain="
                + this.gain
                + ", bass="
                + this.bass
                + ", mid="
                + this.mid
                + ", treble="
                + this.treble
                + ")";
    }
}
