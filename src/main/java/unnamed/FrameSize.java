package unnamed;

/**
 * Width and height are each -1 (unspecified) or non-negative. UNSPECIFIED uses -1 for both.
 */
public final class FrameSize {
    public static final FrameSize UNSPECIFIED = new FrameSize(-1, -1);
    public final int height;
    public final int width;

    static {
        new FrameSize(0, 0);
    }

    public FrameSize(int i, int i2) {
        pf.checkArgument((i == -1 || i >= 0) && (i2 == -1 || i2 >= 0));
        this.width = i;
        this.height = i2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof FrameSize) {
            FrameSize frameSize = (FrameSize) obj;
            if (this.width == frameSize.width && this.height == frameSize.height) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int i = this.width;
        // Height XOR width with its 16-bit halves swapped. For example, 1920x1080 gives 1080 ^
        // (1920 << 16).
        return this.height ^ ((i >>> 16) | (i << 16));
    }

    @Override
    public final String toString() {
        return this.width + "x" + this.height;
    }
}
