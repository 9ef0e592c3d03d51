/*
 * Runs one of three actions picked by caseIndex on four captured values, casting each to the type
 * that case needs, so a caseIndex paired with the wrong values fails with ClassCastException.
 */
package unnamed;

public final class CoroutineBlock extends lr0 implements fg0 {
    public final int caseIndex;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public CoroutineBlock(Object first, Object second, Object third, Object fourth, int caseIndex) {
        super(0);
        this.caseIndex = caseIndex;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Object b() {
        of2 unit = of2.a;

        switch (this.caseIndex) {
            case 0:
            {
                ((i20) this.first).g((fg0) this.second, (g20) this.third, (tr0) this.fourth);

                return unit;
            }

            case 1:
            {
                // Case 1 sends og2(1, 8) to the receiver when the xu0 check fails, then completes
                // the scope with unit unless the nl0 type is 7 or 8, and reports TRUE in every
                // path.
                if (!((xu0) this.first).b()) {
                    fe0 receiver = (fe0) this.second;
                    receiver.a(new og2(1, 8));
                }

                int type = ((nl0) this.third).d;
                if (type != 7 && type != 8) {
                    final r91 scope = ((k8) this.fourth).i();

                    if (scope != null) {
                        ((f02) scope).q(unit);
                    }
                }

                return Boolean.TRUE;
            }

            default:
            {
                final Number endValue = (Number) this.third;
                final Number startValue = (Number) this.first;
                final om0 state = (om0) this.second;

                // Acts only when the start or end value differs from the stored h or i, so
                // repeating the same pair changes nothing; otherwise it stores both, builds a new
                // j82, sets p.b to TRUE, m false and n true.
                if (!startValue.equals(state.h) || !endValue.equals(state.i)) {
                    final nm0 spec = (nm0) this.fourth;
                    state.h = startValue;
                    state.i = endValue;

                    state.l = new j82(
                            spec, state.j, startValue, endValue, null
                    );

                    state.p.b.setValue(Boolean.TRUE);
                    state.m = false;
                    state.n = true;
                }

                return unit;
            }
        }
    }

}
