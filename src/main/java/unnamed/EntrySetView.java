/*
 * Presents a multimap's entries as a set whose changes write through to the owning WrappedMultimap
 * and its backing MapBackedMultimap. Membership and size come from the owner's delegate, while
 * clear, isEmpty and iteration go to the owner itself. remove works on the backing map and keeps
 * its totalSize count in step. Bulk removal and retention first try the superclass and fall back
 * to per-element work when that throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class EntrySetView extends ImprovedAbstractSet {
    public final WrappedMultimap owner;

    public EntrySetView(WrappedMultimap owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void clear() {
        this.owner.clear();
    }

    @Override
    public final boolean contains(Object o) {
        Collection entries = (Set) this.owner.delegate.entrySet();
        entries.getClass();
        try {
            return entries.contains(o);
        } catch (ClassCastException | NullPointerException e) {
            // An object the delegate's entry set rejects with either exception counts as absent
            // instead of failing.
            return false;
        }
    }

    @Override
    public final boolean isEmpty() {
        return this.owner.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new EntryIterator(this.owner);
    }

    // Removing an entry drops every value stored under its key.
    @Override
    public final boolean remove(Object o) {
        // Only an entry the delegate's entry set contains goes on to the removal below; anything
        // else returns false with no change.
        if (!this.contains(o)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) o;
        Objects.requireNonNull(entry);
        MapBackedMultimap multimap = this.owner.owner;
        Object key = entry.getKey();

        Map map = multimap.map;

        map.getClass();

        Object value = null;
        try {
            value = map.remove(key);
        } catch (ClassCastException | NullPointerException e) {
        }
        Collection removed = (Collection) value;

        if (removed != null) {
            // The size is read before clear, since clear would leave it at 0 and totalSize would
            // not drop; three values under the key lower totalSize by 3.
            int count = removed.size();
            removed.clear();
            multimap.totalSize = multimap.totalSize - count;
        }

        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        try {
            // A null collection throws NullPointerException here, outside the fallback, which
            // catches only UnsupportedOperationException.
            collection.getClass();
            return super.removeAll(((Collection) collection));
        } catch (UnsupportedOperationException e) {
            Iterator iterator = collection.iterator();
            boolean changed = false;
            while (iterator.hasNext()) {
                changed |= this.remove(iterator.next());
            }

            return changed;
        }
    }

    @Override
    public final boolean retainAll(Collection collection) {
        try {
            collection.getClass();
            return super.retainAll(((Collection) collection));
        }
        catch(UnsupportedOperationException e) {
            // Falls back to retaining the keys of the matching entries.
        }

        // Sizes the key set for the expected number of entries.
        int capacity = collection.size();
        // Sizes below 3 get one extra slot after checkNonNegative. Larger sizes are divided by the
        // 0.75 load factor, so 10 becomes ceil(13.33) = 14. Sizes from 1073741824 up use
        // Integer.MAX_VALUE.
        if (capacity < 3) {
            Checks.checkNonNegative("expectedSize", capacity);
            capacity++;
        } else if (capacity < 1073741824) {
            capacity = (int) Math.ceil(capacity / 0.75);
        } else {
            capacity = Integer.MAX_VALUE;
        }
        Collection keys = new HashSet(capacity);

        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            // Items that are not contained entries add no key, so the retain below drops whatever
            // keys only they would have kept.
            if (this.contains(item) && item instanceof Map.Entry) {
                keys.add(((Map.Entry) item).getKey());
            }
        }

        return this.owner.keySet().retainAll(keys);
    }

    @Override
    public final int size() {
        return this.owner.delegate.size();
    }
}
