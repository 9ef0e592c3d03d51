/*
 * Immutable pair holding one mv0 and one dv1 value.
 */
package unnamed;

public final class ResourcePair {
    public final mv0 first;
    public final dv1 second;

    public ResourcePair(mv0 first, dv1 second) {
        this.first = first;
        this.second = second;
    }
}
