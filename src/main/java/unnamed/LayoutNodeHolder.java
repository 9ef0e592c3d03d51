/*
 * Indexed record that also holds a reference to a tracked node.
 */
package unnamed;

public final class LayoutNodeHolder extends IndexedRecord {
   public final TrackedNode ownedNode;

   public LayoutNodeHolder(int index, TrackedNode ownedNode) {
      super(index);
      this.ownedNode = ownedNode;
   }
}
