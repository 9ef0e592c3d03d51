/*
 * Adapts an ItemBag or a SparseMap to java.util.Collection, picking the backing type on every
 * call: kind 0 casts source to ItemBag, any other kind to SparseMap. Reads, clear and removals go
 * to the source, so the view follows its changes, while add throws for every kind.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/** Read-only view of the values of an {@link ItemBag} (kind 0) or a {@link SparseMap} (other kinds). */
public final class WrappedCollection extends AbstractCollection implements Collection, CollectionMarker {
    public final int kind;
    public final Object source;

    public WrappedCollection(int kind, Object source) {
        this.kind=kind;
        this.source=source;
    }

    @Override
    public final boolean add(Object element) {
        switch(kind){
            case 0: throw new UnsupportedOperationException();
            default: throw new UnsupportedOperationException();
        }

    }

    /**
     * Kind 0 throws at once; other kinds use AbstractCollection.addAll, which calls add for each
     * element and so throws on the first one, but returns false for an empty argument.
     */
    @Override
    public boolean addAll(Collection elements) {
        switch(kind){
            case 0: throw new UnsupportedOperationException();
            default: return super.addAll(elements);
        }

    }

    /**
     * Other kinds fall back to AbstractCollection, which tests size() == 0 and so reads
     * SparseMap.size.
     */
    @Override
    public boolean isEmpty() {
        switch(kind){
            case 0: return ((ItemBag) source).isEmpty();
            default: return super.isEmpty();
        }

    }

    @Override
    public final void clear() {
        switch(kind){
            case 0: ((ItemBag) source).clear();
                return;
            default: ((SparseMap) source).clear();
                return;
        }

    }

    @Override
    public final boolean contains(Object element) {
        switch(kind){
            case 0: return ((ItemBag) source).containsValue(element);
            default: return ((SparseMap) source).containsValue(element);
        }

    }

    /**
     * Kind 0 returns an ItemIterator with 2; other kinds build a MapIterator over eight fresh
     * ChainBucket(2) nodes, created anew on each call.
     */
    @Override
    public final Iterator iterator() {
        switch(kind){
            case 0: final ItemBag bag = (ItemBag) source;
                return new ItemIterator(bag, 2);
            default: final SparseMap map = (SparseMap) source;
                BucketNode[] buckets = new BucketNode[8];
                for (int i = 0; i < 8; i++) {
                    buckets[i] = new ChainBucket(2);
                }
                return new MapIterator(map, buckets);
        }
    }

    @Override
    public boolean remove(Object element) {
        switch(kind){
            case 0: {
                var bag = ((ItemBag) source);
                // checkWritable runs before the search, so it applies even when the element is
                // absent; only the one index found by indexOf is removed.
                bag.checkWritable();
                    int ix = bag.indexOf(element);

                    if (ix < 0) {
                        return false;
                    } else {
                        bag.removeAt(ix);
                        return true;
                    }
            }

            // AbstractCollection.remove finds the element through iterator() and removes it with
            // the iterator's remove.
            default: return super.remove(element);
        }

    }

    @Override
    public boolean removeAll(Collection elements) {
        switch(kind){
                case 0:
                    ((ItemBag) source).checkWritable();
                    return super.removeAll(elements);
                default:
                    return super.removeAll(elements);
            }
    }

    @Override
    public boolean retainAll(Collection elements) {
        switch(kind){
                case 0:
                    ((ItemBag) source).checkWritable();
                    return super.retainAll(elements);
                default:
                    return super.retainAll(elements);
            }
    }

    @Override
    public final int size() {
        switch(kind){
            // Both kinds read the source's size field directly.
            case 0: return ((ItemBag) source).size;
            default: return ((SparseMap) source).size;
        }

    }
}
