/*
 * Range callback that records the range containing a target offset and stops iteration there.
 */
package unnamed;

public final class CursorRangeMatcher implements RangeCallback {
   public final int target;
   public int matchStart;
   public int matchEnd;

   public CursorRangeMatcher(int target) {
      this.target = target;
      this.matchStart = -1;
      this.matchEnd = -1;
   }

   @Override
   public final Object getResult() {
      return this;
   }

   @Override
   public final boolean test(CharSequence text, int start, int end, RangeMetadata metadata) {
      int target = this.target;
      // Ranges are half-open: with target 5, [0,3) continues, [3,8) matches and stops, and [6,9)
      // stops with no match.
      if (start <= target && target < end) {
         this.matchStart = start;
         this.matchEnd = end;
         return false;
      } else {
         // Keep going while the range ends at or before the target.
         return end <= target;
      }
   }
}
