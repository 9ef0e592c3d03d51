/*
 * Binary-searched map from long keys to objects in parallel keys and values arrays, where count is
 * the number of leading slots in use. A slot whose value is TimeUtils.DELETED is dead while
 * pendingCompaction is set; keyAt, valueAt and size squeeze such slots out before reading, and put
 * reuses a dead slot at the insertion point or compacts before growing.
 */
package unnamed;

import java.util.Arrays;

/**
 * A map from long keys to values. The keys are kept sorted in ascending order.
 * Slots holding the DELETED marker are compacted lazily.
 */
public final class LongSparseMap implements Cloneable {
    /**
     * While true, count may include dead slots, so it overstates the number of live entries.
     */
    public boolean pendingCompaction;
    public int count;
    public long[] keys;
    public Object[] values;

    public LongSparseMap() {
        this(10);
    }

    /**
     * Zero capacity uses shared empty arrays, so the first put must grow them.
     */
    public LongSparseMap(int initialCapacity) {
        if (initialCapacity == 0) {
            keys = Objects2.EMPTY_LONGS;
            values = Objects2.EMPTY_OBJECTS;
        } else {
            // Round the byte size up to the next (2^n - 12) allocation size
            int bytes = initialCapacity * 8;
            // Example: capacity 10 is 80 bytes; the first step at least that large is 2^7 - 12 =
            // 116, giving 116 / 8 = 14 slots, which is also the default capacity.
            for (int shift = 4; shift < 32; shift++) {
                int size = (1 << shift) - 12;
                if (bytes <= size) {
                    bytes = size;
                    break;
                }
            }
            int capacity = bytes / 8;
            keys = new long[capacity];
            values = new Object[capacity];
        }
    }

    /**
     * Only values are nulled, so the objects can be collected; stale keys stay but lie beyond
     * count. No slot is live afterward, so the compaction flag is cleared.
     */
    public final void clear() {
        int n = count;
        Object[] values = this.values;
        for (int i = 0; i < n; i += 1) values[i] = null;
        count = 0;
        pendingCompaction = false;
    }

    /**
     * Returns the key stored at [index] in the underlying storage.
     * [index] must be between 0 and [size]-1.
     */
    public final long keyAt(int index) {
        if (index < 0 || index >= count) {
            Checks.fail(ToStringHelper.concat("Expected index to be within 0..size()-1, but was ", index));
            return 0L;
        }

        // Compaction keeps live entries in order, moving each down to write position o and nulling
        // its old value: values [A, DELETED, B] with count 3 become [A, B, null] with count 2. Key
        // order is kept, so binary search still works.
        if (pendingCompaction) {
            int n = count;
            int o = 0;
            long[] keys = this.keys;
            Object[] values = this.values;
            for (int i = 0; i < n; i += 1) {
                Object value = values[i];
                if (value != TimeUtils.DELETED) {
                    if (i != o) {
                        keys[o] = keys[i];
                        values[o] = value;
                        values[i] = null;
                    }

                    o += 1;
                }
            }

            pendingCompaction = false;
            count = o;
        }
        return this.keys[index];
    }

    /**
     * Adds a mapping from [key] to [value] to this map, replacing any previous
     * mapping with [key].
     */
    public final void put(long key, Object value) {
        Object deleted = TimeUtils.DELETED;
        // A miss returns the bitwise complement of the insertion point: keys [10, 30] searching 20
        // gives ~1, so index is 1.
        int found = Objects2.binarySearch(this.keys, count, key);
        if (found >= 0) {
            values[found] = value;
            return;
        }
        int index = ~found;
        int n = count;
        // A dead slot at the insertion point can take the key without shifting, since the new key
        // still falls between its neighbours.
        if (index < n && values[index] == deleted) {
            keys[index] = key;
            values[index] = value;
            return;
        }

        // Full with dead slots present: compacting may free room and avoid growing. Positions
        // move, so the insertion point is searched again.
        if (pendingCompaction && n >= keys.length) {
            int o = 0;
            long[] keys = this.keys;
            Object[] values = this.values;
            for (int i = 0; i < n; i += 1) {
                Object current = values[i];
                if (current != deleted) {
                    if (i != o) {
                        keys[o] = keys[i];
                        values[o] = current;
                        values[i] = null;
                    }

                    o += 1;
                }
            }

            pendingCompaction = false;
            count = o;
            index = ~Objects2.binarySearch(this.keys, o, key);
        }

        if (count >= keys.length) {
            // Example: count 14 gives 120 bytes; 116 is too small, so the next step 244 is used
            // and capacity becomes 244 / 8 = 30.
            int bytes = (count + 1) * 8;
            for (int shift = 4; shift < 32; shift++) {
                int size = (1 << shift) - 12;
                if (bytes <= size) {
                    bytes = size;
                    break;
                }
            }
            int capacity = bytes / 8;
            keys = Arrays.copyOf(keys, capacity);
            values = Arrays.copyOf(values, capacity);
        }

        // Unless appending at the end, entries from index onward move up one place in both arrays
        // to open the slot.
        if (count - index != 0) {
            long[] keys = this.keys;
            ArrayCopies.copyLongs(keys, keys, index + 1, index, count);
            Object[] values = this.values;
            ArrayCopies.copyObjects(index + 1, index, count, values, values);
        }

        keys[index] = key;
        values[index] = value;
        count += 1;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Both arrays are copied so puts on either map leave the other alone; the stored values
        // themselves are shared.
        LongSparseMap map = (LongSparseMap) super.clone();
        map.keys = keys.clone();
        map.values = values.clone();
        return map;
    }

    public final int size() {
        // Compacting first makes the result count live entries only.
        if (pendingCompaction) {
            int n = count;
            int o = 0;
            long[] keys = this.keys;
            Object[] values = this.values;
            for (int i = 0; i < n; i += 1) {
                Object value = values[i];
                if (value != TimeUtils.DELETED) {
                    if (i != o) {
                        keys[o] = keys[i];
                        values[o] = value;
                        values[i] = null;
                    }

                    o += 1;
                }
            }

            pendingCompaction = false;
            count = o;
        }
        return count;
    }

    /**
     * Returns the value stored at [index] in the underlying storage.
     * [index] must be between 0 and [size]-1.
     */
    public final Object valueAt(int index) {
        if (index < 0 || index >= this.count) {
            Checks.fail(ToStringHelper.concat("Expected index to be within 0..size()-1, but was ", index));
            return null;
        }

        if (pendingCompaction) {
            int n = count;
            int o = 0;
            long[] keys = this.keys;
            Object[] values = this.values;
            for (int i = 0; i < n; i += 1) {
                Object value = values[i];
                if (value != TimeUtils.DELETED) {
                    if (i != o) {
                        keys[o] = keys[i];
                        values[o] = value;
                        values[i] = null;
                    }

                    o += 1;
                }
            }

            pendingCompaction = false;
            count = o;
        }

        return values[index];
    }

    /**
     * Returns a readable [String] representation of this map in the form
     * `{key=value, key2=value2}`.
     */
    @Override
    public final String toString() {
        // size compacts first, so count below reflects live entries and keyAt and valueAt will not
        // compact again inside the loop.
        if (size() <= 0) {
            return "{}";
        }
        // Presizes for about 28 characters per entry.
        StringBuilder builder = new StringBuilder(count * 28);
        builder.append('{');
        int n = count;
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                builder.append(", ");
            }

            builder.append(keyAt(i));
            builder.append('=');
            Object value = valueAt(i);
            // A map that contains itself prints "(this Map)" instead of recursing forever.
            if (value != this) {
                builder.append(value);
            } else {
                builder.append("(this Map)");
            }
        }
        return builder.append('}').toString();
    }
}
