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
    public final State stepEnabled;
    public final State tempoStepper;
    public final State keyStepper;
    public final State playerMode;
    public final State restartToStart;
    public final State playerSource;
    public final State nextAction;

    public RemoteCommandHandler(JSONObject command, DisposableEffectScope event, AudioManager audioManager,
                         ExoPlayer player, MethodChannel channel, State stepEnabled,
                         State tempoStepper, State keyStepper, State playerMode,
                         State restartToStart, State playerSource, State nextAction) {
        this.command = command;
        this.audioManager = audioManager;
        this.player = player;
        this.channel = channel;
        this.stepEnabled = stepEnabled;
        this.tempoStepper = tempoStepper;
        this.keyStepper = keyStepper;
        this.playerMode = playerMode;
        this.restartToStart = restartToStart;
        this.playerSource = playerSource;
        this.nextAction = nextAction;
    }

    @Override
    public final void run() {
        JSONObject command = this.command;
        AudioManager manager = this.audioManager;
        ExoPlayer player = this.player;
        MethodChannel channel = this.channel;
        State stepEnabled = this.stepEnabled;
        State tempoStepper = this.tempoStepper;
        State keyStepper = this.keyStepper;
        State playerMode = this.playerMode;
        State restartToStart = this.restartToStart;
        State playerSource = this.playerSource;
        State nextAction = this.nextAction;

        String type = command.optString("t");
        if (type == null) return;
        // Unknown command types fall through and do nothing.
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
                // Stream 3 is the music stream; 100 unmutes and -100 mutes, so each call toggles.
                // Flags 0 show no system UI.
                manager.adjustStreamVolume(3, (manager.isStreamMute(3) ? 100 : -100), 0);
                RemoteServer server = RemoteHub.server;
                // Connected clients are told the new state only while a server is registered.
                if (server != null) {
                    server.broadcastState();
                }
                break;
            case "vol":
                // Any negative delta lowers one step; zero, positive or missing raises one step.
                manager.adjustStreamVolume(3, (command.optInt("delta", 1) < 0 ? -1 : 1), 0);
                RemoteServer server_new = RemoteHub.server;
                if (server_new != null) {
                    server_new.broadcastState();
                }
                break;
            case "key":
                // Ignored unless stepping is enabled; a missing delta passes 0.
                if (((Boolean) stepEnabled.getValue())) {
                    ((Function1) keyStepper.getValue()).invoke(command.optInt("delta", 0));
                }
                break;
            case "tempo":
                if ((Boolean) stepEnabled.getValue()) {
                    ((Function1) tempoStepper.getValue()).invoke(command.optInt("delta", 0));
                }
                break;
            case "restart":
                // Acts only in Song mode: a video song seeks back to its start; a KAR song releases
                // the current source if one exists.
                if ((PlayerMode) playerMode.getValue() == PlayerMode.Song) {
                    if (((Boolean) restartToStart.getValue())) {
                        player.seekTo(player.getCurrentMediaItemIndex(), 0L);
                    } else {
                        KarAudioPlayer source = (KarAudioPlayer) playerSource.getValue();
                        if (source != null) {
                            source.release();
                        }
                    }
                }
                break;
            case "next":
                ((Function0) nextAction.getValue()).invoke();
                break;
        }
    }
}
