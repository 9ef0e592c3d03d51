/*
 * A supplier over a TextFormat whose result depends on kind. Kind 0 packs the current offset value
 * into a PackedOffset, kind 1 wraps the cached offset, and any other kind resets the format and
 * returns the unit value.
 */
package unnamed;

public final class StateSupplier extends ArityLambda implements ValueSupplier {

    public final int kind;

    public final TextFormat owner;

    public StateSupplier(TextFormat format, int value) {
        super(0);
        this.kind = value;
        this.owner = format;
    }

    @Override
    public final Object get() {
        int choice = this.kind;
        TextFormat format = this.owner;
        PackedOffset result;
        long duration;

        switch (choice) {

            case 0: {
                OffsetValue offsetValue = (OffsetValue) format.valueState.getValue();
                // When no offset value is held, a fixed packed constant is used. Otherwise the
                // value is packed with 0 as its argument.
                duration = offsetValue != null ? offsetValue.toPackedOffset(0L) : 9205357640488583168L;
                result = new PackedOffset(duration);
                return result;
            }

            case 1: {
                duration = format.cachedOffset;
                result = new PackedOffset(duration);
                return result;
            }
            default:
                format.reset();
                return UnitValue.INSTANCE;
        }
    }
}
