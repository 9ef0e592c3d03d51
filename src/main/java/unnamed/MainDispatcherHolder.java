/*
 * Builds the Main coroutine dispatcher once, during class initialization: it collects dispatcher
 * factories, takes the first, and wraps an async Handler on Android's main Looper in a
 * MainHandlerDispatcher stored in mainDispatcher.
 */
package unnamed;

import android.os.Looper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public abstract class MainDispatcherHolder {
    public static final MainHandlerDispatcher mainDispatcher;

    static {
        int propsValue = CoroutineProps.value;
        String fastServiceLoader = null;
        try {
            // Reading the property can throw SecurityException; it is caught so initialization
            // continues without the property.
            fastServiceLoader = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException e) {
            // Property not readable; keep the default.
        }
        if (fastServiceLoader != null) {
            Boolean.parseBoolean(fastServiceLoader);
        }
        Iterator<LooperDispatcherFactory> factoryIterator;
        try {
            // Any failure while creating the factory list surfaces as ServiceConfigurationError.
            factoryIterator = Arrays.asList(new LooperDispatcherFactory[]{new LooperDispatcherFactory()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
        Iterator factories = CollectionUtils.toList(new OnceSequence(new IteratorSequence(factoryIterator))).iterator();
        Object mainFactory = null;
        if (factories.hasNext()) {
            // The first factory is used; the rest are only walked through
            mainFactory = factories.next();
            while (factories.hasNext()) {
                factories.next();
            }
        }
        if (mainFactory != null) {
            // With no main Looper there is no thread to post to, so initialization fails rather
            // than leaving mainDispatcher unset.
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                mainDispatcher = new MainHandlerDispatcher(Handlers.createAsync(mainLooper));
            } else {
                IllegalState.fail("The main looper is not available");
                // throw null raises NullPointerException if fail returns, so no path finishes the
                // static block without assigning the final field.
                throw null;
            }
        } else {
            IllegalState.fail("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
            throw null;
        }
    }
}
