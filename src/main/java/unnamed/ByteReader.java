/*
 * Reads fixed-width unsigned big-endian integers from a ByteInput through an 8-byte scratch array.
 */
package unnamed;

import java.util.ArrayDeque;

public final class ByteReader {
  public final byte[] buffer = new byte[8];

  public long cachedValue;
  public int bitsRead;
  public int bitLength;
  public Processor source;
  public final ArrayDeque pending = new ArrayDeque();
  public final VarIntDecoder window =
      new VarIntDecoder(2);

  /** Reads an unsigned big-endian value of the given number of bytes. */
  public final long readBits(ByteInput source, int elementSizeInBytes) {
    byte[] buffer = this.buffer;
    source.readFully(buffer, 0, elementSizeInBytes);
    long longValue = 0L;
    for (int j = 0; j < elementSizeInBytes; j++) {
      longValue <<= 8;
      // Masking with 0xFF stops sign extension, so bytes 0x01 then 0xFF give 0x01FF = 511. Sizes
      // above 8 do not fit the scratch array.
      longValue |= buffer[j] & 0xFF;
    }
    return longValue;
  }
}
