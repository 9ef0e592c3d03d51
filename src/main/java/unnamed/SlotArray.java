/*
 * Grows an AtomicReferenceArray on demand so that slots can be read and written by index.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SlotArray {
    /**
     * Replaced with a larger array when set goes past the end; each method copies it to a local
     * first so it works on one array throughout.
     */
    private volatile AtomicReferenceArray<Object> array;

    public SlotArray(int initialCapacity) {
        array = new AtomicReferenceArray<>(initialCapacity);
    }

    public final int size() {
        return array.length();
    }

    /**
     * An index at or past the end reads as null instead of throwing.
     */
    public final Object get(int index) {
        AtomicReferenceArray<Object> array = this.array;
        return index < array.length() ? array.get(index) : null;
    }

    public final void set(int index, kv value) {
        AtomicReferenceArray<Object> array = this.array;
        int size = array.length();
        if (index < size) {
            array.set(index, value);
            return;
        }

        // grow to at least twice the current capacity
        int newSize = index + 1;
        // For size 4, index 5 gives a new size of 8 and index 20 gives 21.
        int k = size * 2;
        if (newSize < k) {
            newSize = k;
        }
        AtomicReferenceArray<Object> newArray = new AtomicReferenceArray<>(newSize);
        for (int i = 0; i < size; i++) {
            newArray.set(i, array.get(i));
        }
        newArray.set(index, value);
        this.array = newArray;
    }
}
