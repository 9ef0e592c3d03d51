/*
 * Lets a suspending call take its result either at once or later through a delegate continuation.
 * result moves from UNDECIDED to a stored value when resumeWith comes first. If getOrThrow comes
 * first, result moves to COROUTINE_SUSPENDED instead. In that second case a later resumeWith
 * switches it to RESUMED and forwards to the delegate. Compare-and-set on result settles races
 * between the two calls.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SafeContinuation implements Continuation, pv {
    /**
     * The updater finds the field by the name "result", so renaming that field breaks
     * initialization of this class.
     */
    public static final AtomicReferenceFieldUpdater RESULT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SafeContinuation.class, Object.class, "result");
    public final Continuation delegate;
    private volatile Object result;

    @Override
    public final ev getContext() {
        return delegate.getContext();
    }

    public SafeContinuation(Continuation delegate2, CoroutineSingletons result2) {
        delegate = delegate2;
        result = result2;
    }

    public final Object getOrThrow() {
        try {
            Object cur = result;
            // If nothing has arrived, the slot is claimed as suspended. The loop retries only
            // while the value is still UNDECIDED; otherwise it rereads the value that resumeWith
            // stored.
            if (cur == CoroutineSingletons.UNDECIDED) {
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = RESULT_UPDATER;
                do {
                    if (atomicReferenceFieldUpdater.compareAndSet(this, CoroutineSingletons.UNDECIDED, CoroutineSingletons.COROUTINE_SUSPENDED)) {
                        return CoroutineSingletons.COROUTINE_SUSPENDED;
                    }
                } while (atomicReferenceFieldUpdater.get(this) == CoroutineSingletons.UNDECIDED);
                cur = result;
            }
            // RESUMED means the value already went to the delegate, so the caller is told to
            // suspend.
            if (cur == CoroutineSingletons.RESUMED) {
                return CoroutineSingletons.COROUTINE_SUSPENDED;
            }
            // A stored hs1 carries a failure, so its h is thrown rather than returned.
            if (cur instanceof hs1) {
                throw ((hs1) cur).h;
            }
            return cur;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final void resumeWith(Object result2) {
        while (true) {
            Object cur = result;
            // Storing the value directly lets a later getOrThrow return it without suspending.
            if (cur == CoroutineSingletons.UNDECIDED) {
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = RESULT_UPDATER;
                do {
                    if (atomicReferenceFieldUpdater.compareAndSet(this, CoroutineSingletons.UNDECIDED, result2)) {
                        return;
                    }
                } while (atomicReferenceFieldUpdater.get(this) == CoroutineSingletons.UNDECIDED);
            } else if (cur != CoroutineSingletons.COROUTINE_SUSPENDED) {
                // Any state other than UNDECIDED or COROUTINE_SUSPENDED means a result was already
                // taken, so a second resume is reported through IllegalState.a.
                IllegalState.a("Already resumed");
                return;
            } else {
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2 = RESULT_UPDATER;
                do {
                    if (atomicReferenceFieldUpdater2.compareAndSet(this, CoroutineSingletons.COROUTINE_SUSPENDED, CoroutineSingletons.RESUMED)) {
                        delegate.resumeWith(result2);
                        return;
                    }
                } while (atomicReferenceFieldUpdater2.get(this) == CoroutineSingletons.COROUTINE_SUSPENDED);
            }
        }
    }

    @Override
    public final String toString() {
        return "SafeContinuation for " + delegate;
    }

    @Override
    public final pv getCallerFrame() {
        Continuation continuation = delegate;
        if (continuation instanceof pv) {
            return (pv) continuation;
        }
        return null;
    }

    // rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
