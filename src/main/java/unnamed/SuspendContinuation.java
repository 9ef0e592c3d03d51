package unnamed;

public final class SuspendContinuation extends fu {
    public Object result;
    public int label;
    public final SuspendDelegate owner;

    public SuspendContinuation(SuspendDelegate suspendDelegate, eu continuation) {
        super(continuation);
        this.owner = suspendDelegate;
    }

    @Override
    public final Object p(Object result) {
        this.result = result;
        // Set the sign bit so the owner knows it is being resumed.
        this.label |= Integer.MIN_VALUE;
        return this.owner.performSuspend(null, this);
    }
}
