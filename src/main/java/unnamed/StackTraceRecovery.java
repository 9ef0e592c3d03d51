/*
 * The static initializer builds a sentinel stack frame named after CoroutineProbe's simple name,
 * with the file and line of a fresh exception's first frame. It then resolves two class names with
 * getCanonicalName, falling back to a fixed kotlin name when the lookup threw; STACK_DEPTH is the
 * constant zero.
 */
package unnamed;

public abstract class StackTraceRecovery {

    public static final int STACK_DEPTH = 0;

    static {
        final var terminal = new Exception();
        final String EXCEPTION_MARKER = CoroutineProbe.class.getSimpleName();
        var sentinelFrame = new StackTraceElement(
                "_COROUTINE." + EXCEPTION_MARKER, "_",
                terminal.getStackTrace()[0].getFileName(), terminal.getStackTrace()[0].getLineNumber());
        Object className;
        try {
            className = BaseContinuation.class.getCanonicalName();
        } catch (Throwable failed) {
            className = new Failure(failed);
        }
        // The fixed name is chosen when exceptionOrNull reports an exception for className, that
        // is when getCanonicalName threw.
        var baseContinuationImpl = (Result2.exceptionOrNull(className)) != null ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl" : className;
        try {
            className = StackTraceRecovery.class.getCanonicalName();
        } catch (Throwable failed) {
            className = new Failure(failed);
        }
        var pkg = (Result2.exceptionOrNull(className)) != null ? "kotlinx.coroutines.internal.StackTraceRecoveryKt" : className;
    }
}
