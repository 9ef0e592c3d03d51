/*
 * Converts message objects to byte buffers and back again.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MessageCodec {
    ByteBuffer encode(Object message);
    Object decode(ByteBuffer message);
}
