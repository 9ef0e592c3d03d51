/*
 * Toggles one mode against Closed: mode 0 targets Search and any other value targets Queue. The
 * callback receives the target, or Closed when the current mode already equals the target, and
 * unit is returned.
 */
package unnamed;

/**
 * Toggles a mode: switches to the target mode, or closes it when it is already active.
 */
public final class ModeSwitcher implements Result {
  public final int mode;
  public final Action callback;
  public final Mode current;

  public ModeSwitcher(Action callback, Mode current, int mode) {
    this.mode = mode;
    this.callback = callback;
    this.current = current;
  }

  @Override
  public final Object get() {
    int mode = this.mode;
    UnitValue unit = UnitValue.INSTANCE;
    Mode closed = Mode.Closed;
    Mode current = this.current;
    Action callback = this.callback;
    switch (mode) {
      case 0: {
        Mode target = Mode.Search;
        // For example, with mode 0 and current Search the callback gets Closed; with current Queue
        // it gets Search.
        callback.invoke(current != target ? target : closed);
        return unit;
      }
      default: {
        Mode target = Mode.Queue;
        callback.invoke(current != target ? target : closed);
        return unit;
      }
    }
  }
}
