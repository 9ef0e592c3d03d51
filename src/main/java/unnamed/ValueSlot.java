/*
 * Plain mutable holder for a slot's value, provider, handle, state and three flags.
 */
package unnamed;

public final class ValueSlot {
  public Object value;
  public Func2 provider;
  public SlotHandle handle;
  public boolean dirty;
  public boolean pending;
  public MutableValueState state;
  public boolean active;
}
