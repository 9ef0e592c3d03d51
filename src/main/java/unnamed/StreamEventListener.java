/*
 * Receives AudioTrack stream events and acts only when the event's track is the one held in the
 * player's w field, reached through owner.k. Data requests and tear-downs call a() on the N
 * listener under the same checks. Presentation end sets the player's T flag.
 */
package unnamed;

import android.media.AudioTrack;
import android.media.AudioTrack$StreamEventCallback;

public final class StreamEventListener extends AudioTrack$StreamEventCallback {
    public final gc owner;

    public StreamEventListener(gc callback) {
        owner = callback;
    }

    /**
     * Forwards only when a listener exists, player.U is set and N is non-null. Any missing piece
     * makes it return silently.
     */
    public final void onDataRequest(AudioTrack track, int size) {
        // Events from any other AudioTrack are ignored.
        if (!track.equals(((cy)owner.k).w)) {
            return;
        }
        cy player = (cy)owner.k;
        a31 listener = player.s;
        if (listener == null) {
            return;
        }
        if (!player.U) {
            return;
        }
        m90 wakeupListener = ((r31)listener.i).N;
        if (wakeupListener == null) {
            return;
        }
        wakeupListener.a();
    }

    /**
     * Only sets T and does not call the listener.
     */
    public final void onPresentationEnded(AudioTrack track) {
        if (!track.equals(((cy)owner.k).w)) {
            return;
        }
        ((cy)owner.k).T = true;
    }

    /**
     * Uses the same checks and the same call as onDataRequest.
     */
    public final void onTearDown(AudioTrack track) {
        if (!track.equals(((cy)owner.k).w)) {
            return;
        }
        cy player = (cy)owner.k;
        a31 listener = player.s;
        if (listener == null) {
            return;
        }
        if (!player.U) {
            return;
        }
        m90 wakeupListener = ((r31)listener.i).N;
        if (wakeupListener == null) {
            return;
        }
        wakeupListener.a();
    }
}
