/*
 * Reads a z42 state on every call and derives a value from it by kind.
 */
package unnamed;

public final class DerivedStateGetter extends lr0 implements Function0 {
    public final int kind;
    public final z42 state;

    public DerivedStateGetter(z42 state, int kind) {
        super(0);
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        return switch (kind) {
            // Kinds 0 and 1 copy the vc1's field a into a new vc1; kind 2 and above return whether
            // the number is above zero, so 0.0 gives false and 0.5 gives true.
            case 0 -> new vc1(((vc1) state.getValue()).a);
            case 1 -> {
                gb zeroSpacing = by1.a;
                yield new vc1(((vc1) state.getValue()).a);
            }
            case 2 -> Boolean.valueOf(((Number) state.getValue()).floatValue() > 0.0f);
            default -> Boolean.valueOf(((Number) state.getValue()).floatValue() > 0.0f);
        };
    }
}
