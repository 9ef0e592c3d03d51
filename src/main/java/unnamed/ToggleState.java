/*
 * Holds three mutable flags and an int error, which start as false and 0.
 */
package unnamed;

public final class ToggleState {
    public boolean disabled;
    public boolean expanded;
    public boolean selected;
    public int error;
}
