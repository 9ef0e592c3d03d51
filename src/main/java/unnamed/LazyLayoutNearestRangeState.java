package unnamed;

/** Holds a range around firstVisibleItem, snapped to steps of 30. */
public final class LazyLayoutNearestRangeState implements StateSource {

  public final MutableValueState rangeState;
  public int firstVisibleItem;

  public LazyLayoutNearestRangeState(int firstVisibleItem) {
    // Example: firstVisibleItem 95 gives 90, range 0..220; firstVisibleItem 245 gives 240, range 140..370.
    int discretized = (firstVisibleItem / 30) * 30;
    int start = Math.max(discretized - 100, 0);
    int end = discretized + 100 + 30;
    this.rangeState =
        new MutableValueState(RangeFactory.range(start, end), EqualityPolicy.INSTANCE);
    // Later changes to firstVisibleItem do not update rangeState.
    this.firstVisibleItem = firstVisibleItem;
  }

  @Override
  public final Object getValue() {
    return (IndexRange) rangeState.getValue();
  }
}
