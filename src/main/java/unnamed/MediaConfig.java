/*
 * Immutable value of three longs and two floats copied from an l41 builder; toBuilder copies them
 * back into a fresh l41, so a round trip yields an equal object. equals and hashCode both use all
 * five fields.
 */
package unnamed;

public final class MediaConfig {

    public final long startPositionUs;

    public final long endPositionUs;

    public final long durationUs;

    public final float speed;

    public final float volume;

    public MediaConfig(l41 builder) {
        this.startPositionUs = builder.a;
        this.endPositionUs = builder.b;
        this.durationUs = builder.c;
        this.speed = builder.d;
        this.volume = builder.e;
    }

    /** Returns a builder initialized with the values of this instance. */
    public final l41 toBuilder() {
        l41 builder = new l41(0);
        builder.a = this.startPositionUs;
        builder.b = this.endPositionUs;
        builder.c = this.durationUs;
        builder.d = this.speed;
        builder.e = this.volume;
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof MediaConfig)) {
            return false;
        } else {
            MediaConfig that = (MediaConfig) obj;
            // Floats compare with ==, so a NaN field never equals itself, and 0.0 equals -0.0.
            return this.startPositionUs == that.startPositionUs
                    && this.endPositionUs == that.endPositionUs
                    && this.durationUs == that.durationUs
                    && this.speed == that.speed
                    && this.volume == that.volume;
        }
    }

    @Override
    public final int hashCode() {
        long j = this.startPositionUs;
        long j2 = this.endPositionUs;
        long j3 = this.durationUs;

        // Each long folds its high half into its low half with XOR, as Long.hashCode does, before
        // the usual 31 multiplier.
        int result = (int)(j ^ (j >>> 32));
        result = 31 * result + (int)(j2 ^ (j2 >>> 32));
        result = 31 * result + (int)(j3 ^ (j3 >>> 32));
        // Both zeros hash to 0 because -0.0F != 0.0F is false, which keeps hashCode consistent
        // with equals.
        result = 31 * result + (this.speed != 0.0F ? Float.floatToIntBits(this.speed) : 0);
        result = 31 * result + (this.volume != 0.0F ? Float.floatToIntBits(this.volume) : 0);
        return result;
    }

    static {
        new l41().a();
        fg2.B(0);
        fg2.B(1);
        fg2.B(2);
        fg2.B(3);
        fg2.B(4);
    }
}
