/*
 * Keeps a growable list of primitive longs in elements, and only the first size slots are live. In
 * mode 0, add always appends. In any other mode, add first scans for the value and skips
 * duplicates. addAll, get and remove behave the same in both modes, and each growth copies the
 * array into a larger one.
 */
package unnamed;

import java.util.Arrays;

public final class LongArrayList {
    public long[] elements;
    public int size;
    // Mode 0 appends every value; any other mode skips values already present.
    public int growthMode;

    public LongArrayList(int initialCapacity) {
        this.growthMode = 0;
        // A negative initialCapacity makes this allocation throw NegativeArraySizeException.
        this.elements = new long[initialCapacity];
    }

    /**
     * Only mode 1 is kept as given and starts with an empty array. Every other mode becomes mode 0
     * with room for 32 values. The tag is not read.
     */
    public LongArrayList(int mode, byte tag) {
        this.growthMode = mode;
        switch (mode) {
            case 1: {
                this.elements = new long[0];
                break;
            }
            default: {
                this.growthMode = 0;
                this.elements = new long[32];
                break;
            }
        }
    }

    /**
     * Scans only the live prefix, so stale values that remove leaves past size are never matched;
     * the cost grows linearly with size.
     */
    public boolean contains(long value) {
        int s = this.size;
        for (int i = 0; i < s; i++) {
            if (this.elements[i] == value) {
                return true;
            }
        }
        return false;
    }

    public final void add(long value) {
        int append;
        switch (this.growthMode) {
            case 0: {
                int s = this.size;
                long[] arr = this.elements;
                if (s == arr.length) {
                    // Doubles the capacity when full, e.g. 32 slots become 64; an empty array gets
                    // one slot.
                    this.elements = Arrays.copyOf(arr, Math.max(s + 1, s * 2));
                }
                long[] e = this.elements;
                int i = this.size;
                this.size = i + 1;
                e[i] = value;
                return;
            }
            default: {
                // In this mode each add costs a full scan. An empty array grows to 1 slot on the
                // first add, then to 2, 4 and so on.
                if (!this.contains(value)) {
                    int s = this.size;
                    long[] arr = this.elements;
                    if (s >= arr.length) {
                        arr = Arrays.copyOf(arr, Math.max(s + 1, arr.length * 2));
                        this.elements = arr;
                    }
                    arr[s] = value;
                    append = this.size;
                    if (s >= append) {
                        append++;
                        this.size = append;
                    }
                }
                return;
            }
        }

    }

    public void addAll(long[] items) {
        // Appends every item without the duplicate check, whatever growthMode is. Growth takes the
        // larger of double the capacity and the needed size: 32 slots holding 30 plus 5 items grow
        // to 64, while 32 slots plus 100 items grow to 130.
        int newSize = this.size + items.length;
        long[] e = this.elements;
        if (newSize > e.length) {
            int newCapacity = Math.max(e.length * 2, newSize);
            this.elements = Arrays.copyOf(e, newCapacity);
        }
        System.arraycopy(items, 0, this.elements, this.size, items.length);
        this.size = newSize;
    }

    public long get(int index) {
        if (index >= 0 && index < this.size) {
            return this.elements[index];
        }
        // Out-of-range indexes, negative ones included, go to ErrorReporter.indexOutOfBounds with
        // the size; 0 is returned only if that call returns.
        ErrorReporter.indexOutOfBounds(Texts.surround(index, "Invalid index ", ", size is "), this.size);
        return 0;
    }

    public void remove(long value) {
        int len = this.size;
        int index = 0;

        // Removes only the first match by shifting later values left one place; a missing value
        // leaves the list as it is. Removing 7 from [5, 7, 9] finds index 1, cuts size to 2 and
        // copies 9 down, giving [5, 9] with a stale 9 in slot 2.
        label_2:
        {
            var e = this.elements;
            if (len > 0) {
                for (; value != e[index]; ++index) {
                    if (index + 1 >= len) {
                        break label_2;
                    }
                }

                len = --this.size;
                if (index < len) {
                    do {
                        int nx = index + 1;
                        e[index] = e[nx];
                        index = nx;
                    } while (index < len);
                }
            }
        }

    }
}
