package unnamed;

/** Holds a range around the zoom value, snapped to steps of 30. */
public final class ZoomRangeState implements StateSource {

  public final MutableValueState rangeState;
  public int zoom;

  public ZoomRangeState(int zoom) {
    // Example: zoom 95 gives 90, range 0..220; zoom 245 gives 240, range 140..370.
    int discretized = (zoom / 30) * 30;
    int start = Math.max(discretized - 100, 0);
    int end = discretized + 100 + 30;
    this.rangeState =
        new MutableValueState(RangeFactory.range(start, end), EqualityPolicy.INSTANCE);
    // Later changes to zoom do not update rangeState.
    this.zoom = zoom;
  }

  @Override
  public final Object getValue() {
    return (IndexRange) rangeState.getValue();
  }
}
