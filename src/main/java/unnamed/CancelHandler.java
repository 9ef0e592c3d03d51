/*
 * Wraps a u82 as a no-argument function: kind 0 calls a(), any other kind calls onCancel(), and
 * both return Unit.
 */
package unnamed;

public final class CancelHandler extends lr0 implements Function0 {
    public final int kind;
    public final u82 callback;

    public CancelHandler(u82 callback, int kind) {
        super(0);
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        return switch (kind) {
            case 0 -> {
                callback.a();
                yield Unit.a;
            }
            default -> {
                callback.onCancel();
                yield Unit.a;
            }
        };
    }
}
