/*
 * Carries out one remote-control command given as JSON, choosing its action from the "t" field:
 * keypad-style types go to the Flutter MethodChannel, mute and volume go to the AudioManager's
 * music stream, restart works on the ExoPlayer or the current KAR source, and key, tempo and next
 * call callbacks held in Compose State. State values are read when run executes, so the latest
 * callbacks and flags apply, not those present at construction. Volume changes are followed by a
 * state broadcast through RemoteHub's server when one exists.
 */
package unnamed;

import android.media.AudioManager;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.State;
import androidx.media3.exoplayer.ExoPlayer;

import com.zaltazo.ikaraoke.KarAudioPlayer;
import com.zaltazo.ikaraoke.PlayerMode;
import com.zaltazo.ikaraoke.RemoteHub;
import io.flutter.plugin.common.MethodChannel;
import java.util.Map;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.json.JSONObject;

/**
 * Runs one remote-control command received as JSON.
 */
public final class RemoteCommandHandler implements Runnable {
    public final JSONObject command;
    public final AudioManager audioManager;
    public final ExoPlayer player;
    public final MethodChannel channel;
    /**
     * Holds a Boolean; key and tempo commands do nothing unless it is true.
     */
    public final State karTempoEnabled;
    /**
     * Holds a Function1 called with the command's integer delta.
     */
    public final State onKarTempo;
    public final State onKarKey;
    public final State playerMode;
    public final State currentIsVideo;
    public final State playerSource;
    /**
     * Holds a Function0 run by the next command.
     */
    public final State onNext;

    public RemoteCommandHandler(JSONObject command, DisposableEffectScope effectScope, AudioManager audioManager,
                         ExoPlayer player, MethodChannel channel, State karTempoEnabled,
                         State onKarTempo, State onKarKey, State playerMode,
                         State currentIsVideo, State playerSource, State onNext) {
        this.command = command;
        this.audioManager = audioManager;
        this.player = player;
        this.channel = channel;
        this.karTempoEnabled = karTempoEnabled;
        this.onKarTempo = onKarTempo;
        this.onKarKey = onKarKey;
        this.playerMode = playerMode;
        this.currentIsVideo = currentIsVideo;
        this.playerSource = playerSource;
        this.onNext = onNext;
    }

    @Override
    public final void run() {
        // A missing or unrecognised type matches no case, so the command is dropped silently.
        String type = command.optString("t");
        if (type == null) return;
        switch (type) {
            case "back":
            case "clear":
            case "add":
            case "digit":
                // These types go to the home surface as "remoteCommand"; a channel failure is
                // swallowed so the command never throws.
                try {
                    // A missing "d" is sent as -1.
                    channel.invokeMethod("remoteCommand", Map.of("t", command.optString("t"), "d", command.optInt("d", -1)));
                } catch (Throwable ignored) {
                }
                break;

            case "mute":
                // The music stream is unmuted when muted and muted otherwise, so each call toggles.
                // Flags 0 show no system UI.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, (audioManager.isStreamMute(AudioManager.STREAM_MUSIC) ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE), 0);
                // Pushes the updated state out after the change; skipped when no server is set.
                RemoteServer server = RemoteHub.server;
                if (server != null) {
                    server.broadcastState();
                }
                break;
            case "vol":
                // Only the sign of delta matters: -3 lowers one step, 5 raises one step, and a
                // missing delta counts as 1 and raises.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, (command.optInt("delta", 1) < 0 ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE), 0);
                RemoteServer remoteServer = RemoteHub.server;
                if (remoteServer != null) {
                    remoteServer.broadcastState();
                }
                break;
            case "key":
                // A missing delta is passed as 0, so the callback still runs.
                if (((Boolean) karTempoEnabled.getValue())) {
                    ((Function1) onKarKey.getValue()).invoke(command.optInt("delta", 0));
                }
                break;
            case "tempo":
                if ((Boolean) karTempoEnabled.getValue()) {
                    ((Function1) onKarTempo.getValue()).invoke(command.optInt("delta", 0));
                }
                break;
            case "restart":
                // Acts only in Song mode: a video song seeks back to its start; a KAR song releases
                // the current source if one exists.
                if ((PlayerMode) playerMode.getValue() == PlayerMode.Song) {
                    if (((Boolean) currentIsVideo.getValue())) {
                        // Seeks to position 0 of the current item rather than the first item in
                        // the playlist.
                        player.seekTo(player.getCurrentMediaItemIndex(), 0L);
                    } else {
                        KarAudioPlayer source = (KarAudioPlayer) playerSource.getValue();
                        if (source != null) {
                            source.release();
                        }
                    }
                }
                break;
            // Runs whatever callback onNext holds at this moment, in every player mode.
            case "next":
                ((Function0) onNext.getValue()).invoke();
                break;
        }
    }
}
