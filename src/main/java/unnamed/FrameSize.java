/*
 * Immutable width-and-height pair in which -1 in either dimension stands for unspecified;
 * UNSPECIFIED holds -1 for both and prints as -1x-1.
 */
package unnamed;

public final class FrameSize {
    public static final FrameSize UNSPECIFIED = new FrameSize(-1, -1);
    public final int height;
    public final int width;

    static {
        new FrameSize(0, 0);
    }

    public FrameSize(int width, int height) {
        // Any value below -1 fails the check, so each dimension is either -1 or zero or more.
        pf.checkArgument((width == -1 || width >= 0) && (height == -1 || height >= 0));
        this.width = width;
        this.height = height;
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
        int width = this.width;
        // Width is rotated by 16 bits before the XOR, so swapped sizes hash apart: 2x3 gives
        // 0x20003 and 3x2 gives 0x30002.
        return this.height ^ ((width >>> 16) | (width << 16));
    }

    @Override
    public final String toString() {
        return this.width + "x" + this.height;
    }
}
