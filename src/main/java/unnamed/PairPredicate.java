package unnamed;

/**
 * A boolean test that takes two untyped objects and returns one result.
 */
public interface PairPredicate {
    boolean test(Object obj, Object obj2);
}
