/*
 * Holds a 16-bit value built from two bytes, plus flags and a data array; the getters split the
 * value back into bytes and toString prints it in hex.
 */
package unnamed;

public final class MultiByteValue implements ValueHolder {
    public final byte[] data;
    public final int flags;
    public final int value;

    public MultiByteValue(int lowByte, int highByte, int flags, byte[] data) {
        // Example: low 0x34 and high 0x12 give 0x1234 (4660); getLowByte and getHighByte return
        // 0x34 and 0x12, and toString prints 1234.
        this.value = lowByte + (highByte << 8);
        this.data = data;
        this.flags = flags;
    }

    @Override // unnamed.ValueHolder
    public final byte getByteValue() {
        return TimeUtils.toByte(this);
    }

    @Override // unnamed.ValueHolder
    public final byte getLowByte() {
        return (byte) (getValue() & 255);
    }

    @Override // unnamed.ValueHolder
    public final byte getHighByte() {
        return (byte) ((getValue() & 65280) >> 8);
    }

    @Override // unnamed.ValueHolder
    public final int getValue() {
        return this.value;
    }

    @Override
    public final String toString() {
        Radix.checkRadix(16);
        String string = Integer.toString(this.value, 16);
        return string;
    }
}
