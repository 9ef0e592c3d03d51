package unnamed;

public final class MinMaxTracker {
  public Stage minimum;
  public StageObserver dispatcher;

  // Keeps the lower of the current and target stage while the observer runs, then moves to the target.
  public final void dispatch(EventSource measureResult, StageEvent measurable) {
    Stage target = measurable.targetStage();
    Stage current = minimum;
    minimum = target.compareTo(current) < 0 ? target : current;
    dispatcher.onEvent(measureResult, measurable);
    // Set unconditionally, so a lower minimum from before the call is not kept.
    minimum = target;
  }
}
