/*
 * Implements sg with isEnabled always returning false.
 */
package unnamed;

public final class FalseFlag implements sg {
    @Override
    public final boolean isEnabled() {
        return false;
    }
}
