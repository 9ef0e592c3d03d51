/*
 * Disposable-effect body that registers an entry under its key in the owner's active entries and
 * returns a KeyedDisposable for that entry.
 */
package unnamed;

public final class KeyedEffect implements Func1 {

  public final KeyedStateOwner owner;

  public final Object key;

  public final KeyedEntry effect;

  public KeyedEffect(KeyedStateOwner owner, Object key, KeyedEntry effect) {
    this.owner = owner;
    this.key = key;
    this.effect = effect;
  }

  @Override
  public final Object invoke(Object $this$DisposableEffect) {
    KeyedStateOwner $this$registerEffect = this.owner;
    Object key = this.key;
    KeyedEntry effect = this.effect;
    EntryMap map = $this$registerEffect.activeEntries;
    // A duplicate key goes to Checks.failWith; if that call returns, the method returns null and
    // touches neither map.
    if (map.containsKey(key)) {
      Checks.failWith("Key ", key, " was used multiple times ");
      return null;
    }
    $this$registerEffect.savedStates.remove(key);
    map.set(key, effect);
    return new KeyedDisposable($this$registerEffect, key, effect, 1);
  }
}
