package unnamed;

public final class StateActionListener implements StateListener {
    public final Result action;

    public StateActionListener(Result action) {
        this.action = action;
    }

    @Override
    public final void onStateChanged(int playbackState) {
        // Only state 4 runs the action; all other states are ignored.
        if (playbackState == 4) {
            action.execute();
        }
    }
}
