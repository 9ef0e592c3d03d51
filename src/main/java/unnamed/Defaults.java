/*
 * Holds one Settings built from DefaultValueProvider.DEFAULT_23 when the class loads.
 */
package unnamed;

public abstract class Defaults {
    public static final Settings defaultSettings = new Settings(DefaultValueProvider.DEFAULT_23);
}
