/*
 * Joins a map-backed registry with a state holder that can be set later in wrappedHolder. Registry
 * calls go straight to MapValueRegistry, while provideContent, removeState and performSave go to
 * the holder. provideContent forwards content inside a restart group and adds a disposable effect
 * keyed on the value.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Value registry that forwards content and state removal to a wrapped holder once one is set.
 */
public final class WrappedValueProvider implements StateHolder, ValueRegistry {

  public final MapValueRegistry registry;
  public final MutableValueState wrappedHolder = StateFactory.newState(null);
  /**
   * Keys whose holder state performSave removes before saving.
   */
  public final LinkedHashSet retainedKeys = new LinkedHashSet();

  public WrappedValueProvider(ValueRegistry parent, Map values) {
    DelegatingPredicate wrapper =
        new DelegatingPredicate(parent, 0);
    LocalKey registryLocal = RegistryLocals.registry;
    this.registry =
        new MapValueRegistry(
            values,
            wrapper);
  }

  @Override
  public void provideContent(Object value, ContentLambda content, UiComposer composer, int $changed) {
    int $changed1 = $changed;
    composer.startRestartGroup(-697180401);
    // Each parameter takes two bits. Where the caller left them at zero, the composer is asked,
    // and 4/32/256 (changed) or 2/16/128 (same) is ORed in. For example, $changed 0 with nothing
    // changed gives 2|16|128 = 146.
    int change =
        (($changed1 & 6) != 0
            ? $changed1
            : $changed1 | (composer.changed(value) ? 4 : 2))
            | (($changed & 48) != 0
            ? $changed1
            : $changed1 | (composer.changed(content) ? 32 : 16))
            | (($changed & 384) != 0
            ? $changed1
            : $changed1 | (composer.changed(this) ? 256 : 128));
    // 147 masks the three "same" bits plus bit 0. Matching 146 means all inputs are unchanged, so
    // a skipping composer skips the body.
    if ((change & 147) == 146 && composer.getSkipping()) {
      composer.skipToGroupEnd();
    } else {
        StateHolder wrappedParent = (StateHolder) this.wrappedHolder.getValue();
        // Before a wrapped holder is set, content is not provided at all; the error is only
        // reported, and the restart group still ends.
        if (wrappedParent == null) {
          Diagnostics.reportError("null wrappedHolder");
        } else {
          wrappedParent.provideContent(value, content, composer, change & 126);
        }
        boolean dirty = composer.changed(this) | composer.changed(value);
        Object f = composer.rememberedValue();
        // The effect callback is rebuilt when this or value changed, or when the slot still holds
        // the EMPTY sentinel.
        if (dirty || f == ComposerSentinels.EMPTY) {
          f = new IndexedLambda(17, this, value);
          composer.updateRememberedValue((Object) f);
        }
        Effects.disposableEffect(value, (Func1) f, composer);
      }
    // If a restart scope is returned, its update block captures the original $changed, not the
    // computed one.
    RestartScope s = composer.endRestartGroup();
    if (s != null) {
      s.updateBlock =
          new RestartLambda(
              this, value, content, $changed,
              4);
    }
  }

  @Override
  public RegistryEntry registerProvider(String key, Func0 defaultValue) {
    return this.registry.registerProvider(key, defaultValue);
  }

  @Override
  public Object consumeRestored(String key) {
    return this.registry.consumeRestored(key);
  }

  @Override
  public boolean canBeSaved(Object key) {
    return this.registry.canBeSaved((Object) key);
  }

  @Override
  public Map performSave() {
      // With no holder yet, the retained keys are left as they are and only the registry is saved.
      StateHolder wrappedParent = (StateHolder) this.wrappedHolder.getValue();
      if (wrappedParent != null) {
        Iterator<Object> it = this.retainedKeys.iterator();
        while (it.hasNext()) {
          wrappedParent.removeState(it.next());
        }
      }
      return this.registry.performSave();
  }

  @Override
  public void removeState(Object key) {
      StateHolder wrappedParent = (StateHolder) this.wrappedHolder.getValue();
      if (wrappedParent != null) {
        wrappedParent.removeState((Object) key);
      } else {
        Diagnostics.reportError("null wrappedHolder");
      }
  }
}
