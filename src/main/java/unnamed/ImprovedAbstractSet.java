/*
 * A base set whose removeAll picks the cheaper direction of work. The argument is first unwrapped
 * if it is a CollectionView. If it is then a Set larger than this set, this set is scanned and the
 * argument is probed for membership. Otherwise each element of the argument is removed from this
 * set. retainAll just defers to AbstractSet.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class ImprovedAbstractSet extends AbstractSet {
    @Override
    public boolean removeAll(Collection inputCollection) {
        boolean didChange = false;
        Collection unwrapped = inputCollection instanceof CollectionView ? ((CollectionView) inputCollection).unwrap() : inputCollection;
        if (unwrapped instanceof Set && unwrapped.size() > this.size()) {
            Iterator itr = this.iterator();

            while (itr.hasNext()) {
                if (unwrapped.contains(itr.next())) {
                    itr.remove();
                    didChange = true;
                }
            }

        } else {
            Iterator itr2 = unwrapped.iterator();

            while (itr2.hasNext()) {
                // The earlier result is carried forward so a later miss does not clear a change
                // already made. The method returns true if any remove succeeded.
                boolean addedChanged = didChange;
                didChange = this.remove(itr2.next());
                boolean changedBool = false;

                if (!addedChanged && !didChange) {
                    changedBool = false;
                } else {
                    changedBool = true;
                }

                didChange = changedBool;
            }
        }
        return didChange;
    }

    @Override
    public boolean retainAll(Collection collection) {
        return super.retainAll(collection);
    }
}
