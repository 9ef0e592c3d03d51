/*
 * Base for providers that match an item and build continuations for it.
 */
package unnamed;

public abstract class ItemProvider {
   public abstract boolean matches(Item item);

   public abstract CoroutineContinuation[] createItems(Item item);
}
