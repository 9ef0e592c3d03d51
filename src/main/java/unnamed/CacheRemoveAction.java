/*
 * When removeWhenDone is set, provide() deletes key from the KeyedCache held by cacheHolder, under
 * that cache's lock, and always returns Unit.
 */
package unnamed;

public final class CacheRemoveAction extends LambdaBase implements Result {
    public final CacheHolder cacheHolder;
    public final String key;
    public final boolean removeWhenDone;

    @Override
    public final Object provide() {
        if (this.removeWhenDone) {
            KeyedCache cache = (KeyedCache) this.cacheHolder.cache;
            String str = this.key;
            // Holding cache.lock serializes this removal with other access to entries under that
            // lock.
            synchronized (cache.lock) {
                cache.entries.remove(str);
            }
        }
        return Unit.INSTANCE;
    }

    public CacheRemoveAction(boolean z, CacheHolder holder, String str) {
        super(0);
        this.removeWhenDone = z;
        this.cacheHolder = holder;
        this.key = str;
    }
}
