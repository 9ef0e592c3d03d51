/*
 * Presents a multimap's key-to-collection map as a Map whose values come back wrapped in list
 * views built from the multimap and their key. delegate is either the multimap's whole map or only
 * part of it, and clear and remove act on the multimap directly, adjusting or clearing its
 * contents and totalSize. Entry set and values views are built on first use and cached on this
 * instance, and the key set is cached on the multimap. Equality, hashing, size and text come
 * straight from the delegate.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.RandomAccess;
import java.util.Set;
import java.util.SortedMap;

public class WrappedMultimap extends AbstractMap {
   public transient EntrySetView entrySetCache;
   public transient WrappedValues valuesCache;
   public final MultimapBase multimap;
   public final transient Map delegate;

   public WrappedMultimap(MultimapBase multimap, Map delegate) {
      this.multimap = multimap;
      this.delegate = delegate;
   }

   public final WrappedEntry wrapEntry(Map.Entry entry) {
      Object key = entry.getKey();
      List value = (List) (Collection) entry.getValue();
      MultimapBase multimap = this.multimap;
      // RandomAccess lists get the RandomAccessSubList wrapper and others a plain ParentList;
      // either is built from the multimap and the entry's key.
      ParentList collection = value instanceof RandomAccess
              ? new RandomAccessSubList(multimap, key, value, null)
              : new ParentList(multimap, key, value, null);
      return new WrappedEntry(key, collection);
   }

   @Override
   public final void clear() {
      MultimapBase multimap = this.multimap;
      // When this view is the whole map, one clearAll call is enough; a partial view removes its
      // entries one by one through its iterator so only its own keys are cleared.
      if (this.delegate == multimap.map) {
         multimap.clearAll();
         return;
      }

      WrappedIterator entryIterator = new WrappedIterator(this);
      while (entryIterator.hasNext()) {
         entryIterator.next();
         entryIterator.remove();
      }
   }

   @Override
   public final boolean containsKey(Object key) {
      Map delegate = this.delegate;
      // getClass throws NullPointerException at once if delegate is null; keys the map rejects by
      // type or as null count as absent.
      delegate.getClass();

      try {
         return delegate.containsKey(key);
      } catch (ClassCastException | NullPointerException e) {
         return false;
      }
   }

   @Override
   public final Set entrySet() {
      EntrySetView entrySet = this.entrySetCache;
      if (entrySet == null) {
         entrySet = new EntrySetView(this);
         this.entrySetCache = entrySet;
      }

      return entrySet;
   }

   @Override
   public final boolean equals(Object object) {
      return this == object || this.delegate.equals(object);
   }

   @Override
   public final Object get(Object key) {
      Map delegate = this.delegate;
      delegate.getClass();
      ParentList wrapped = null;
      Object found = null;
      try {
         found = delegate.get(key);
      } catch (ClassCastException | NullPointerException e) {
         // Keys of an incompatible type are treated as absent
      }

      Collection collection = (Collection) found;
      // A missing key returns null; a present key gets a new wrapper on each call, never a cached
      // one.
      if (collection != null) {
         List list = (List) collection;
         MultimapBase multimap = this.multimap;
         wrapped = list instanceof RandomAccess
                 ? new RandomAccessSubList(multimap, key, list, null)
                 : new ParentList(multimap, key, list, null);
      }

      return wrapped;
   }

   @Override
   public final int hashCode() {
      return this.delegate.hashCode();
   }

   @Override
   public Set keySet() {
      MultimapBase multimap = this.multimap;
      // The key set is cached on the multimap rather than on this view, and its type follows the
      // multimap's map: navigable, sorted or plain.
      WrappedKeySet keySet = multimap.keySetCache;
      if (keySet == null) {
         Map map = multimap.map;
         WrappedKeySet created;
         if (map instanceof NavigableMap) {
            created = new NavigableKeySet(multimap, (NavigableMap) map);
         } else if (map instanceof SortedMap) {
            created = new SortedKeySet(multimap, (SortedMap) map);
         } else {
            created = new WrappedKeySet(multimap, map);
         }

         multimap.keySetCache = created;
         return created;
      }
      return keySet;
   }

   @Override
   public final Object remove(Object key) {
      // Returns a new copy made by the multimap's factory; the stored collection is then emptied,
      // so views still holding it see no values, and totalSize drops by its size, for example by 3
      // for a key with three values.
      Collection collection = (Collection) this.delegate.remove(key);
      if (collection == null) {
         return null;
      }
      MultimapBase multimap = this.multimap;
      Collection removed = (List) multimap.factory.get();
      removed.addAll(collection);
      multimap.totalSize -= collection.size();
      collection.clear();
      return removed;
   }

   @Override
   public final int size() {
      return this.delegate.size();
   }

   @Override
   public final String toString() {
      return this.delegate.toString();
   }

   @Override
   public final Collection values() {
      WrappedValues values = this.valuesCache;
      if (values == null) {
         values = new WrappedValues(this);
         this.valuesCache = values;
      }

      return values;
   }
}
