package unnamed;

/**
 * Interface for objects that can configure properties.
 */
public interface Configurable extends PropertySource {

    void configure(PropertyBuilder builder);

    /**
     * Defaults: enabled, not pinned, not collapsible; implementers override as needed.
     */
    default boolean isEnabled() {
        return true;
    }

    default boolean isPinned() {
        return false;
    }

    default boolean isCollapsible() {
        return false;
    }
}
