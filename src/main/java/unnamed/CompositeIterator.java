/*
 * A single iterator type that walks one of three sources, chosen by kind: 0 for an IndexedList, 1
 * for an Object array, and 2 or any other value for the children of a ViewGroup. The one index
 * field is the cursor for every kind. hasNext compares it with the source's size, and next returns
 * the element at it and advances. remove is allowed only for ViewGroup children.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;

public class CompositeIterator implements Iterator, ReadOnlyMarker {
    public final int kind;

    public final Object source;

    public int index;

    public CompositeIterator(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    /**
     * Array sources always get kind 1.
     */
    public CompositeIterator(Object[] source) {
        this.kind = 1;
        this.source = source;
    }

    @Override
    public final boolean hasNext() {
        Object source = this.source;
        boolean returnBool = false;
        switch (this.kind) {

            case 0:
                return this.index < ((IndexedList) source).size() ? true : returnBool;
            case 1:
                return this.index < ((Object[]) source).length ? true : returnBool;

            case 2:
            default:
                return this.index < ((ViewGroup) source).getChildCount() ? true : returnBool;
        }
    }

    @Override
    public final Object next() {
        Object source = this.source;
        Object value = null;
        View returnStmt = null;
        switch (this.kind) {

            case 0:
                if (this.hasNext()) {
                    return ((IndexedList) source).get(this.index++);
                }

                IterationErrors.throwNoSuchElement();
                return value;

            case 1:
                try {
                    return ((Object[]) source)[this.index++];
                } catch (ArrayIndexOutOfBoundsException error) {
                    // This undoes the post-increment, so a failed next leaves the cursor
                    // unchanged. For example, index 3 on a three-element array stays 3.
                    --this.index;
                    IterationErrors.throwNoSuchElementMessage(error.getMessage());

                    return value;
                }

            case 2:
            default:
                returnStmt = ((ViewGroup) source).getChildAt(this.index++);

        }

        // getChildAt returns null for an index out of range, so a null child means iteration has
        // gone past the last child.
        if (returnStmt == null) {
            throw new IndexOutOfBoundsException();
        }

        return returnStmt;

    }

    @Override
    public final void remove() {
        switch (this.kind) {

            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");

            case 1:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");

            // Decrementing first removes the child that next just returned. Because later children
            // shift down one slot, the cursor then points at the child that follows, so none is
            // skipped.
            case 2:
            default:
                ((ViewGroup) this.source).removeViewAt(--this.index);

        }

    }
}
