/*
 * LayoutMeasure that forwards every intrinsic-size query and the parent data to delegate
 * unchanged, and whose measure turns a single intrinsic query into a fixed-size SizedResult.
 * primaryMode chooses the axis, secondaryMode chooses max or min intrinsic, and kind decides which
 * enum types those two fields are cast to and is passed on as SizedResult's last argument.
 */
package unnamed;

public final class RangeMapper implements LayoutMeasure {
    /**
     * 0 expects Axis with ho0, 1 expects n31 with IntrinsicMode, and any other value expects
     * Direction with IntrinsicKind; any other enum pair makes measure throw ClassCastException.
     */
    public final int kind;
    public final Enum secondaryMode;
    public final Enum primaryMode;
    public final LayoutMeasure delegate;

    @Override
    public final int minIntrinsicWidth(int i) {
        switch (kind) {
            case 0:
            case 1:
            default:
                return delegate.minIntrinsicWidth(i);
        }
    }

    // Measures the delegate along one axis; the other side takes the fixed constraint or 32767.
    @Override
    public final MeasuredItem measure(long l) {
        switch (kind) {
            case 0: {
                Axis axis = (Axis) primaryMode;
                ho0 minMax = (ho0) secondaryMode;
                SizedResult atLeast;
                // Width axis: with a max intrinsic width of 120 and rs.c(l) false, the result is
                // SizedResult(120, 32767, 0).
                if (axis == Axis.Width) {
                    // Any secondaryMode other than Max, including null, falls back to the min
                    // intrinsic.
                    int i = minMax == ho0.Max
                        ? delegate.maxIntrinsicWidth(rs.g(l))
                        : delegate.minIntrinsicWidth(rs.g(l));
                    int i_dyn = rs.c(l) ? rs.g(l): 32767;
                    atLeast = new SizedResult(i, i_dyn, 0);
                } else {
                    // Height axis swaps the places: the intrinsic height goes second and the side
                    // value first, so a min intrinsic height of 40 with rs.d(l) false gives
                    // SizedResult(32767, 40, 0).
                    int i = minMax == ho0.Max
                        ? delegate.maxIntrinsicHeight(rs.h(l))
                        : delegate.minIntrinsicHeight(rs.h(l));
                    int i_dyn = rs.d(l) ? rs.h(l): 32767;
                    atLeast = new SizedResult(i_dyn, i, 0);
                }
                return atLeast;
            }

            // Same steps as kind 0 with the n31 and IntrinsicMode enums, tagging the result with
            // 1.
            case 1: {
                n31 axis = (n31) primaryMode;
                IntrinsicMode minMax = (IntrinsicMode) secondaryMode;
                SizedResult atLeast;
                if (axis == n31.Width) {
                    int i = minMax == IntrinsicMode.Max
                        ? delegate.maxIntrinsicWidth(rs.g(l))
                        : delegate.minIntrinsicWidth(rs.g(l));
                    int i_dyn = rs.c(l) ? rs.g(l): 32767;
                    atLeast = new SizedResult(i, i_dyn, 1);
                } else {
                    int i = minMax == IntrinsicMode.Max
                        ? delegate.maxIntrinsicHeight(rs.h(l))
                        : delegate.minIntrinsicHeight(rs.h(l));
                    int i_dyn = rs.d(l) ? rs.h(l): 32767;
                    atLeast = new SizedResult(i_dyn, i, 1);
                }
                return atLeast;
            }

            // Every kind other than 0 and 1 lands here and tags the result with 2, so a kind such
            // as 5 still builds a kind-2 result.
            default: {
                Direction axis = (Direction) primaryMode;
                IntrinsicKind minMax = (IntrinsicKind) secondaryMode;
                SizedResult atLeast;
                if (axis == Direction.Width) {
                    int i = minMax == IntrinsicKind.Max
                        ? delegate.maxIntrinsicWidth(rs.g(l))
                        : delegate.minIntrinsicWidth(rs.g(l));
                    int i_dyn = rs.c(l) ? rs.g(l): 32767;
                    atLeast = new SizedResult(i, i_dyn, 2);
                } else {
                    int i = minMax == IntrinsicKind.Max
                        ? delegate.maxIntrinsicHeight(rs.h(l))
                        : delegate.minIntrinsicHeight(rs.h(l));
                    int i_dyn = rs.d(l) ? rs.h(l): 32767;
                    atLeast = new SizedResult(i_dyn, i, 2);
                }
                return atLeast;
            }
        }
    }

    @Override
    public final int minIntrinsicHeight(int i) {
        switch (kind) {
            case 0:
            case 1:
            default:
                return delegate.minIntrinsicHeight(i);
        }
    }

    @Override
    public final int maxIntrinsicHeight(int i) {
        switch (kind) {
            case 0:
            case 1:
            default:
                return delegate.maxIntrinsicHeight(i);
        }
    }

    @Override
    public final int maxIntrinsicWidth(int i) {
        switch (kind) {
            case 0:
            case 1:
            default:
                return delegate.maxIntrinsicWidth(i);
        }
    }

    @Override
    public final Object getParentData() {
        switch (kind) {
            case 0:
                return delegate.getParentData();
            case 1:
                return delegate.getParentData();
            default:
                return delegate.getParentData();
        }
    }

    /**
     * The order matters: secondaryMode comes before primaryMode, and the integer kind is last.
     */
    public RangeMapper(LayoutMeasure layoutMeasure, Enum secondaryMode, Enum primaryMode, int i) {
        this.kind = i;
        this.delegate = layoutMeasure;
        this.secondaryMode = secondaryMode;
        this.primaryMode = primaryMode;
    }
}
