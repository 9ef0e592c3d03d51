/*
 * An hg0 that forwards one value to two other hg0 actions in turn.
 */
package unnamed;

public final class ChainedAction implements hg0 {
    public final int kind;
    public final hg0 first;
    public final hg0 second;

    public ChainedAction(hg0 first, hg0 second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object a(Object value) {
        int kind = this.kind;
        hg0 secondAction = this.second;
        of2 unit = of2.a;
        hg0 firstAction = this.first;
        // Every kind takes the same path: first and then second receive the same value, their
        // results are dropped, and the shared of2.a unit is returned.
        switch (kind) {
            case 0:
                firstAction.a(value);
                secondAction.a(value);
                return unit;
            default:
                firstAction.a(value);
                secondAction.a(value);
                return unit;
        }
    }
}
