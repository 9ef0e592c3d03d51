/*
 * Forwards frame and surface events to a VideoCodecRenderer. Surface readiness is posted to the
 * event dispatcher's handler and sets renderedFirstFrame, each rendered frame wakes wakeCallback,
 * and a lost surface reports a drop through updateDroppedCounts(0, 1).
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

public final class SurfaceListener implements FrameEventListener {

    public final VideoCodecRenderer player;

    @Override
    public final void onReady() {
    }

    @Override
    public final void onSurfaceReady() {
        Surface surface = player.surface;
        if (surface != null) {
            final VideoEventDispatcher listener = player.eventDispatcher;
            final Handler handler = listener.handler;
            if (handler != null) {
                // The timestamp is taken before posting, so it reflects when the surface became
                // ready rather than when the handler runs.
                final long timeSinceBootMs = SystemClock.elapsedRealtime();
                handler.post(new RenderedFrameTask(listener, surface, timeSinceBootMs));
            }
            player.renderedFirstFrame = true;
        }
    }

    @Override
    public final void onFrameRendered() {
        WakeCallback wakeCallback;
        wakeCallback = player.wakeCallback;
        if (wakeCallback != null) {
            wakeCallback.wake();
        }
    }

    @Override
    public final void onSurfaceLost() {
        if (player.surface != null) {
            player.updateDroppedCounts(0, 1);
        }
    }

    public SurfaceListener(VideoCodecRenderer player) {
        this.player = player;
    }
}
