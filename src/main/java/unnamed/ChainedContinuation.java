/*
 * Continuation frame for sw1.M0 that stores each resumed value in result and re-enters M0 with
 * itself.
 */
package unnamed;

public final class ChainedContinuation extends fu {
    public int label;
    public Object result;
    public z30 chainBlock;
    public final sw1 owner;
    public sw1 frameTask;

    public ChainedContinuation(sw1 frame, fu completion) {
        super(completion);
        this.owner = frame;
    }

    @Override
    public final Object p(Object value) {
        this.result = value;
        // Sets the sign bit of label before re-entry and keeps its lower bits.
        this.label |= Integer.MIN_VALUE;
        return sw1.M0(owner, (Object)null, this);
    }
}
