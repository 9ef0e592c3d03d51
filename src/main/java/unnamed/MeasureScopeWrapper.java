/*
 * Forwards measurement and intrinsic size queries to the V of a bs0. Each call passes this wrapper
 * and wrapper.w.Q0() along with the given size or constraints.
 */
package unnamed;

public final class MeasureScopeWrapper extends jy0 {
    public final bs0 wrapper;

    public MeasureScopeWrapper(bs0 wrapper) {
        super(wrapper);
        this.wrapper = wrapper;
    }

    @Override
    public final int minIntrinsicWidth(int height) {
        return wrapper.V.Q(this, wrapper.w.Q0(), height);
    }

    @Override
    public final int maxIntrinsicWidth(int height) {
        return wrapper.V.f(this, wrapper.w.Q0(), height);
    }

    @Override
    public final int minIntrinsicHeight(int width) {
        return wrapper.V.C(this, wrapper.w.Q0(), width);
    }

    @Override
    public final si1 measure(long constraints) {
        // n0 receives the constraints before V.e measures; H0 is then called with this and V.e's
        // result, and this is returned.
        n0(constraints);
        new rs(constraints);
        jy0.H0(this, wrapper.V.e(this, wrapper.w.Q0(), constraints));
        return this;
    }

    @Override
    public final int maxIntrinsicHeight(int width) {
        return wrapper.V.n(this, wrapper.w.Q0(), width);
    }

    /**
     * Returns the value from ax.i unchanged after passing it to A.h.
     */
    @Override
    public final int place(yj0 scope) {
        int line = ax.i(this, scope);
        // cache the computed position for this alignment line
        A.h(line, scope);
        return line;
    }
}
