/*
 * Immutable value describing one selection handle: which handle, a packed position, an anchor code
 * and whether it is visible. equals and hashCode both cover all four fields, with the position
 * compared by its raw packed value, so equal instances hash alike.
 */
package unnamed;

public final class SelectionHandleInfo {
   public final HandleKind handle;
   public final long position;
   public final int anchor;
   public final boolean visible;

   public SelectionHandleInfo(HandleKind handle, long position, int anchor, boolean visible) {
      this.handle = handle;
      this.position = position;
      this.anchor = anchor;
      this.visible = visible;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof SelectionHandleInfo)) {
            return false;
         } else {
            SelectionHandleInfo info = (SelectionHandleInfo) other;
            if (this.handle != info.handle) {
               return false;
            } else if (!PackedPosition.equalsRaw(this.position, info.position)) {
               return false;
            } else if (this.anchor != info.anchor) {
               return false;
            } else {
               return this.visible == info.visible;
            }
         }
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Uses the usual 31 multiplier and folds in handle, position, anchor and visibility in the
      // same order that equals compares them.
      int hash = this.handle.hashCode() * 31;
      hash = HashUtils.combineLong(this.position, hash, 31);
      hash = (hash + HashUtils.hashInt(this.anchor)) * 31;
      return hash + Boolean.hashCode(this.visible);
   }

   @Override
   public final String toString() {
      // Anchor codes 1 to 3 print as Left, Middle and Right; any other code, including 0, prints
      // the word null.
      StringBuilder builder = new StringBuilder().append("SelectionHandleInfo(handle=").append(this.handle).append(", position=").append(PackedPosition.format(this.position)).append(", anchor=");
      String anchorName;
      switch (this.anchor) {
         case 1:
            anchorName = "Left";
            break;
         case 2:
            anchorName = "Middle";
            break;
         case 3:
            anchorName = "Right";
            break;
         default:
            anchorName = "null";
      }

      return builder.append(anchorName).append(", visible=").append(this.visible).append(')').toString();
   }
}
