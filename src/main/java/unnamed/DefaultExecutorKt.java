/*
 * Chooses one process-wide Delay when the class loads. Unless the kotlinx.coroutines.main.delay
 * system property is true, it uses PlaybackSinks.NO_DELAY. Otherwise it uses the main dispatcher,
 * falling back to NO_DELAY when that is null.
 */
package unnamed;

public abstract class DefaultExecutorKt {
    public static final Delay dispatcher;

    static {
        int version = BuildInfo.VERSION;

        String mainDelay;
        try {
            mainDelay = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException securityError) {
            mainDelay = null;
        }

        Delay result;
        if (mainDelay != null ? !Boolean.parseBoolean(mainDelay) : true) {
            result = PlaybackSinks.NO_DELAY;
        } else {
            DefaultDispatcher base = Dispatchers2.DEFAULT;
            MainPlaybackSink main = MainDispatcherHolder.mainDispatcher;
            result = main;
            MainPlaybackSink immediate = main.immediate;
            if (result == null) {
                result = PlaybackSinks.NO_DELAY;
            }
        }
        dispatcher = result;
    }
}
