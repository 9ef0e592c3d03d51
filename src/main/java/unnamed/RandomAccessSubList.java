package unnamed;

import java.util.List;
import java.util.RandomAccess;

/**
 * Marked RandomAccess so callers may use indexed access over iteration.
 */
public final class RandomAccessSubList extends ParentList implements RandomAccess {
    public RandomAccessSubList(ListContext offset, Object list, List length, ParentList obj) {
        super(offset, list, length, obj);
    }
}
