/*
 * Declares two time-keyed operations: seeking with a callback, and preparing a task in a context.
 */
package unnamed;

public interface Delay {
  public abstract void seek(long time, sk callback);

  public abstract c30 prepare(long time, gc2 task, ev context);
}
