/*
 * Holds the result and resume label of SuspendOwner.runSuspend across suspension; invokeSuspend
 * stores the resumed result and re-enters runSuspend with this object as its continuation.
 */
package unnamed;

/** Continuation state of {@link SuspendOwner#runSuspend}. */
public final class ScopedContinuation extends Continuation2 {
    public final SuspendOwner owner;
    public SuspendOwner outerState;
    public SuspendState innerState;
    public Object result;
    public int label;
    public StateObserver observer;

    public ScopedContinuation(SuspendOwner owner, Continuation2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // runSuspend is re-entered with label's sign bit set and its lower 31 bits unchanged.
        label |= Integer.MIN_VALUE;
        return SuspendOwner.runSuspend(owner, null, this);
    }
}
