/*
 * Supplies default values selected by variant: a random int or UUID string, fresh mutable state
 * objects with fixed initial values, Unit, errors for lookups that have no value, and, for any
 * variant above 27, a copy of the current JSON config after refreshing it from ConfigStore.loader.
 * The surrounding catch rethrows every throwable unchanged.
 */
package unnamed;

import java.util.UUID;

import org.json.JSONObject;

public final class DefaultValueProvider2 implements Result {
    public final int variant;

    @Override
    public final Object provide() {
        try {
            switch (this.variant) {
                case 0:
                    // nextInt(2147418112) gives 0 to 2147418111, so adding 65536 yields 65536 to
                    // 2147483647 and never overflows past Integer.MAX_VALUE.
                    return RandomSource.DEFAULT.nextInt(2147418112) + 65536;
                case 1:
                    String random = UUID.randomUUID().toString();
                    return random;
                case 2: {
                    // Variants 2, 4 and 5 read a static value and return null.
                    LocalEntry entry = LocalRegistry.value;
                    return null;
                }
                case 3:
                    // Reports the message, then throws SuspendedSignal, so this variant never
                    // returns a value.
                    ComposeErrors.report("Unexpected call to default provider");
                    throw new SuspendedSignal();
                case 4: {
                    LocalEntry entry = LocalIndex.value;
                    return null;
                }
                case 5: {
                    LocalSlot slot = LocalStore.value;
                    return null;
                }
                case 6:
                    throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
                case 7:
                    throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
                case 8:
                    // Variants 8 to 26 wrap a fixed initial value in StateFactory.mutableState;
                    // the same initial value (false, empty string, null, 0) appears under several
                    // variants.
                    return StateFactory.mutableState(0L);
                case 9:
                    return StateFactory.mutableState(PlaybackMode.Standby);
                case 10:
                    return StateFactory.mutableState(null);
                case 11:
                    return StateFactory.mutableState("");
                case 12:
                    return StateFactory.mutableState(0);
                case 13:
                    return StateFactory.mutableState(0);
                case 14:
                    return StateFactory.mutableState(null);
                case 15:
                    return StateFactory.mutableState("NOT READY");
                case 16:
                    return StateFactory.mutableState(false);
                case 17:
                    return StateFactory.mutableState(false);
                case 18:
                    return StateFactory.mutableState(AppTab.Home);
                case 19:
                    return StateFactory.mutableState(false);
                case 20:
                    return StateFactory.mutableState(false);
                case 21:
                    return StateFactory.mutableState(false);
                case 22:
                    return StateFactory.mutableState("");
                case 23:
                    return StateFactory.mutableState("");
                case 24:
                    return StateFactory.mutableState(false);
                case 25:
                    return StateFactory.mutableState(true);
                case 26:
                    return StateFactory.mutableState(null);
                case 27:
                    return Unit.INSTANCE;
                default:
                    EventSink loader = ConfigStore.loader;
                    // When a loader exists and its read result is non-null, that result replaces
                    // ConfigStore.current through a toString round trip, giving a separate
                    // JSONObject.
                    JSONObject freshEntry = loader != null ? (JSONObject) loader.read() : null;
                    if (freshEntry != null) {
                        ConfigStore.current = new JSONObject(freshEntry.toString());
                    }
                    // A second round trip returns a copy, so changes the caller makes do not touch
                    // ConfigStore.current; if current is null, this line throws
                    // NullPointerException.
                    JSONObject cachedEntry = new JSONObject(ConfigStore.current.toString());
                    return cachedEntry;
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so the exception leaving here is the original one, not a
            // wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public DefaultValueProvider2(int i) {
        this.variant = i;
    }
}
