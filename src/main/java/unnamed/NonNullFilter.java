/*
 * Predicate whose kind picks the check: kind 0 accepts map entries with a non-null key, and every
 * other kind accepts any non-null string.
 */
package unnamed;

import java.util.Map;

public final class NonNullFilter implements ValuePredicate {
   public final int kind;

   public NonNullFilter(int kind) {
      this.kind = kind;
   }

   @Override
   public final boolean apply(Object value) {
      switch (this.kind) {
         case 0:
            return ((Map.Entry) value).getKey() != null;
         default:
            return (String) value != null;
      }
   }
}
