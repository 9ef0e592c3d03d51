/*
 * On each get, sets the flag holder to false and the value holder to the empty list, then returns
 * the unit value. Both kind branches do the same work, so kind has no effect on the result.
 */
package unnamed;

public final class ResetStateSupplier implements ValueSupplier {
    public final int kind;

    public final ValueHolder flagState;

    public final ValueHolder valueState;

    public ResetStateSupplier(ValueHolder flagState, ValueHolder valueState, int kind) {
        this.kind = kind;
        this.flagState = flagState;
        this.valueState = valueState;
    }

    @Override
    public final Object get() {
        int choice = this.kind;
        UnitValue value = UnitValue.INSTANCE;
        EmptyItemList emptyList = EmptyItemList.INSTANCE;
        ValueHolder values = this.valueState;
        ValueHolder flags = this.flagState;

        switch (choice) {
            case 0:
                flags.setValue(Boolean.FALSE);
                values.setValue(emptyList);
                return value;

            default:
                flags.setValue(Boolean.FALSE);
                values.setValue(emptyList);
                return value;
        }
    }
}
