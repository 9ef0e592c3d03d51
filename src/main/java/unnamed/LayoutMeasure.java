/*
 * Measurement contract for a layout child: min and max intrinsic sizes, measuring with a long
 * constraint, and parent data.
 */
package unnamed;

public interface LayoutMeasure {
    int maxIntrinsicHeight(int i);

    int maxIntrinsicWidth(int i);

    int minIntrinsicHeight(int i);

    MeasuredPlaceable measure(long j);

    int minIntrinsicWidth(int i);

    Object getParentData();
}
