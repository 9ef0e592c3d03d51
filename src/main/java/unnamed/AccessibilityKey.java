/*
 * Holds a named key with a two-argument policy and an enabled flag. Every constructor ends in the
 * (name, policy) one, which leaves enabled false until another constructor or a caller sets it.
 */
package unnamed;

public final class AccessibilityKey {
    public final String name;

    public final BinaryFunction policy;

    public boolean enabled;

    public AccessibilityKey(String name) {
        this(name, AccessibilityPolicies.DEFAULT);
    }

    /**
     * The marker value is never read. Choosing this overload is what gives the default policy with
     * enabled turned on.
     */
    public AccessibilityKey(String name, int marker) {
        this(name);
        this.enabled = true;
    }

    public AccessibilityKey(String name, boolean enabled, BinaryFunction policy) {
        this(name, policy);
        this.enabled = enabled;
    }

    public AccessibilityKey(String name, BinaryFunction policy) {
        this.name = name;
        this.policy = policy;
    }

    @Override
    public final String toString() {
        return "AccessibilityKey: " + this.name;
    }
}
