/*
 * Copies an az1's elements into a list by walking its iterator once. An ArrayList is built only
 * when there are at least two elements.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CollectionUtils extends ez1 {
  public static List toList(az1 source) {
    Iterator iterator = source.iterator();
    if (iterator.hasNext()) {
      Object next = iterator.next();
      if (iterator.hasNext()) {
        ArrayList list = new ArrayList();
        list.add(next);
        while (iterator.hasNext()) {
          list.add(iterator.next());
        }
        return list;
      }
      // Exactly one element returns lo0.Q of that element instead of an ArrayList.
      return lo0.Q(next);
    }
    // No elements returns j70.h.
    return j70.h;
  }
}
