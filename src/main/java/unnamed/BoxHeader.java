/*
 * Holds a size and a timestamp read from the start of a da0 stream.
 */
package unnamed;

public final class BoxHeader {
    public final long timestamp;
    public final int size;

    public BoxHeader(long timestamp2, int size2) {
        size = size2;
        timestamp = timestamp2;
    }

    /**
     * Fills the ah1 buffer with 8 bytes, rewinds it to 0, and reads size before timestamp.
     */
    public static BoxHeader read(da0 input, ah1 tempByteArray) {
        input.q(tempByteArray.a, 0, 8);
        tempByteArray.I(0);
        int size = tempByteArray.j();
        long timestamp = tempByteArray.n();
        return new BoxHeader(timestamp, size);
    }
}
