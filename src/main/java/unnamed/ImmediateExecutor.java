package unnamed;

import java.util.concurrent.Executor;

// Mode 0 drops submitted tasks; any other mode runs them on the calling thread.
public final class ImmediateExecutor implements Executor {
    public final int mode;

    public ImmediateExecutor(int mode) {
        this.mode = mode;
        super();
    }

    private void discard(Runnable runnable) {
    }

    @Override  // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0: {
                break;
            }
            default: {
                // Runs synchronously, so any exception from the task propagates to the caller of
                // execute.
                runnable.run();
                break;
            }
        }
    }
}
