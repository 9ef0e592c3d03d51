/*
 * ParentList tagged with the RandomAccess marker, so generic list code may use indexed access; all
 * behavior comes from ParentList.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class RandomAccessSubList extends ParentList implements RandomAccess {
    public RandomAccessSubList(ListContext owner, Object key, List delegate, ParentList ancestor) {
        super(owner, key, delegate, ancestor);
    }
}
