package unnamed;

import android.media.AudioTrack;
import android.media.AudioTrack$StreamEventCallback;

/**
 * Every callback ignores AudioTrack instances other than the player's current w.
 */
public final class StreamEventListener extends AudioTrack$StreamEventCallback {
    public final gc owner;

    public StreamEventListener(gc audioPlayerCoroutine) {
        owner = audioPlayerCoroutine;
    }

    /**
     * Forwards only when a session exists, player.U is set and N is non-null. Any missing piece
     * makes it return silently.
     */
    public final void onDataRequest(AudioTrack track, int size) {
        if (!track.equals(((cy)owner.k).w)) {
            return;
        }
        cy player = (cy)owner.k;
        a31 videoSession = player.s;
        if (videoSession == null) {
            return;
        }
        if (!player.U) {
            return;
        }
        m90 disconnectCallback = ((r31)videoSession.i).N;
        if (disconnectCallback == null) {
            return;
        }
        disconnectCallback.a();
    }

    /**
     * Sets T on the player once presentation of its current track ends.
     */
    public final void onPresentationEnded(AudioTrack track) {
        if (!track.equals(((cy)owner.k).w)) {
            return;
        }
        ((cy)owner.k).T = true;
    }

    /**
     * Follows the same guards and callback as onDataRequest.
     */
    public final void onTearDown(AudioTrack track) {
        if (!track.equals(((cy)owner.k).w)) {
            return;
        }
        cy player = (cy)owner.k;
        a31 videoSession = player.s;
        if (videoSession == null) {
            return;
        }
        if (!player.U) {
            return;
        }
        m90 disconnectCallback = ((r31)videoSession.i).N;
        if (disconnectCallback == null) {
            return;
        }
        disconnectCallback.a();
    }
}
