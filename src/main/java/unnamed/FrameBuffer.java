/*
 * Holder for a ByteBuffer payload, an integer flag set and a long timestamp, all assigned once in
 * the constructor.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class FrameBuffer {

    public final ByteBuffer data;
    public final int flags;
    public final long timestamp;

    public FrameBuffer(long pr_timestamp, ByteBuffer pr_data, int pr_flags) {
        this.data = pr_data;
        this.flags = pr_flags;
        this.timestamp = pr_timestamp;
    }
}
