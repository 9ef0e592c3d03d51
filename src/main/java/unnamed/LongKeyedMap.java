/*
 * Declares a contract keyed by long values, with insert, lookup, removal, index lookup, seek and
 * clear.
 */
package unnamed;

public abstract interface LongKeyedMap {
    public abstract void clear();

    public abstract xl0 get(long key);

    public abstract long indexOf(long offset);

    public abstract boolean insert(bw entry, long key);

    public abstract long remove(long key);

    public abstract void seek(long position);
}
