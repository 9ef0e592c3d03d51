/*
 * An Iterable that returns a new TransformIterator over the same source on each call.
 */
package unnamed;

import java.util.Iterator;

public final class LinesIterable implements Iterable, ReadOnlyMarker {
  public final TransformIterable source;

  public LinesIterable(TransformIterable source) {
    this.source = source;
  }

  @Override
  public final Iterator iterator() {
    return new TransformIterator(this.source);
  }
}
