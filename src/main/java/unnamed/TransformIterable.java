/*
 * Pairs a source with a Mapper as a traversable. Each call to iterator builds a new iterator from
 * this object: a TransformIterator for kind 0 and an AlternateTransformIterator for any other
 * kind.
 */
package unnamed;

import java.util.Iterator;

public final class TransformIterable implements Traversable {
    public final int kind;

    public final Object source;

    public final Mapper mapper;

    public TransformIterable(Object source, Mapper mapper, int kind) {
        this.kind = kind;
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
            case 0:
                return new TransformIterator(this);
            default: return new AlternateTransformIterator(this);
        }
    }
}
