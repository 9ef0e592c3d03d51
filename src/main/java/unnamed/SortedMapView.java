/*
 * Presents a backing SortedMap, kept by the base z in its j field, together with an owner r81.
 * comparator, firstKey and lastKey go straight to the backing map. headMap, subMap and tailMap
 * wrap the backing map's range view in a new SortedMapView with the same owner. keySet is built
 * once as an f0 over the backing map and reused on every later call.
 */
package unnamed;

import java.util.Comparator;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

public class SortedMapView extends z implements SortedMap {
  public SortedSet keySetCache;
  public final r81 owner;

  public SortedMapView(r81 owner, SortedMap map) {
    super(owner, map);
    this.owner = owner;
  }

  public SortedSet createKeySet() {
    return new f0(this.owner, getBackingMap());
  }

  public SortedSet getKeySet() {
    SortedSet keySetCache;
    keySetCache = this.keySetCache;
    // The first call builds the key set; every later call returns the same cached object.
    if (keySetCache == null) {
      SortedSet keySet = createKeySet();
      this.keySetCache = keySet;
      keySetCache = this.keySetCache;
    }
    return keySetCache;
  }

  @Override
  public final Comparator comparator() {
    return getBackingMap().comparator();
  }

  public SortedMap getBackingMap() {
    return (SortedMap)this.j;
  }

  @Override
  public final Object firstKey() {
    // On an empty backing map this throws NoSuchElementException, as the SortedMap contract
    // requires.
    return getBackingMap().firstKey();
  }

  @Override
  public SortedMap headMap(Object object) {
    SortedMap sortedMap = getBackingMap().headMap(object);
    // Range views are backed by the original map, so changes made through either one appear in
    // both.
    SortedMapView sortedMapView = new SortedMapView(this.owner, sortedMap);
    return sortedMapView;
  }

  @Override
  public Set keySet() {
    return getKeySet();
  }

  @Override
  public final Object lastKey() {
    return getBackingMap().lastKey();
  }

  @Override
  public SortedMap subMap(Object object, Object object2) {
    SortedMap sortedMap = getBackingMap().subMap(object, object2);
    SortedMapView sortedMapView = new SortedMapView(this.owner, sortedMap);
    return sortedMapView;
  }

  @Override
  public SortedMap tailMap(Object object) {
    SortedMap sortedMap = getBackingMap().tailMap(object);
    SortedMapView sortedMapView = new SortedMapView(this.owner, sortedMap);
    return sortedMapView;
  }
}
