package unnamed;

import androidx.media3.common.Player;

public final class StateActionListener implements StateListener {
    public final Result action;

    public StateActionListener(Result action) {
        this.action = action;
    }

    @Override
    public final void onStateChanged(int playbackState) {
        // Only STATE_ENDED runs the action; all other states are ignored.
        if (playbackState == Player.STATE_ENDED) {
            action.execute();
        }
    }
}
