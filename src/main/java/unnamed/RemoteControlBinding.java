package unnamed;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.State;
import androidx.media3.exoplayer.ExoPlayer;

import com.zaltazo.ikaraoke.RemoteHub;
import com.zaltazo.ikaraoke.RemoteHubDisposable;
import com.zaltazo.ikaraoke.RemoteStateProvider;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.json.JSONObject;

/**
 * In mode 1, invoking this registers a new mode-0 instance globally. In mode 0, invoking it
 * schedules handling of one JSON command.
 *
 * Mode 1 is the root's DisposableEffect body: it takes the home channel, and as states the KAR
 * tempo switch (Boolean), the KAR tempo and key steppers ((Int) -> Unit), the PlayerMode, whether the
 * current song is a video (Boolean), the current KarAudioPlayer (or null), the skip action
 * (() -> Unit), the KAR key (Int) and the KAR tempo percent (Int).
 */
public final class RemoteControlBinding implements Function1<Object, Object> {

    public final int kind;
    public final AudioManager audioManager;

    public final ExoPlayer player;

    public final MethodChannel channel;
    public final State karTempoEnabled;
    public final State onKarTempo;
    public final State onKarKey;
    public final State playerMode;
    public final State currentIsVideo;
    public final State playerSource;
    public final State onNext;
    // Holds the Handler in mode 0 and the KAR key state in mode 1.
    public final Object handlerOrState;
    // Holds the effect scope in mode 0 and the KAR tempo percent state in mode 1.
    public final Object scopeOrState;

    public RemoteControlBinding(Handler handler, DisposableEffectScope scope, AudioManager audioManager, ExoPlayer player, MethodChannel channel, State karTempoEnabled, State onKarTempo, State onKarKey, State playerMode, State currentIsVideo, State playerSource, State onNext) {
        super();
        this.kind = 0;
        this.handlerOrState = handler;
        this.scopeOrState = scope;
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

    public RemoteControlBinding(AudioManager audioManager, ExoPlayer player, MethodChannel channel, State karTempoEnabled, State onKarTempo, State onKarKey, State playerMode, State currentIsVideo, State playerSource, State onNext, State karKey, State karTempoPct) {
        super();
        this.kind = 1;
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
        this.handlerOrState = karKey;
        this.scopeOrState = karTempoPct;
    }

    @Override  // kotlin.jvm.functions.Function1
    public final Object invoke(Object input) {
        switch (this.kind) {
            case 0: {
                var handler = (Handler) this.handlerOrState;
                var effectScope = (DisposableEffectScope) this.scopeOrState;
                JSONObject command = (JSONObject) input;
                // Throws NullPointerException for a null command before anything is posted.
                command.getClass();
                // Each command runs on the handler's thread, not the caller's. The mode-1 path
                // creates this handler on the main looper.
                handler.post(new RemoteCommandHandler(
                        command,
                        effectScope,
                        this.audioManager,
                        this.player,
                        this.channel,
                        this.karTempoEnabled,
                        this.onKarTempo,
                        this.onKarKey,
                        this.playerMode,
                        this.currentIsVideo,
                        this.playerSource,
                        this.onNext));
                return Unit.INSTANCE;
            }
            default: {
                break;
            }
        }

        // Mode 1 continues here. It wires the shared registry using the event passed as input.
        Handler handler = new Handler(Looper.getMainLooper());
        RemoteHub.INSTANCE.getClass();

        // The registered instance captures the input event as its scope and shares all state cells
        // with this one.
        RemoteControlBinding commandHandler = new RemoteControlBinding(handler, ((DisposableEffectScope) input), this.audioManager, this.player, this.channel, this.karTempoEnabled, this.onKarTempo, this.onKarKey, this.playerMode, this.currentIsVideo, this.playerSource, this.onNext);
        RemoteHub.commandHandler = (Function1) commandHandler;
        // In mode 1 the two dual-purpose fields hold States, so these casts rely on the second
        // constructor having been used.
        RemoteHub.stateProvider = new RemoteStateProvider(this.audioManager, (State) this.handlerOrState, this.karTempoEnabled, (State) this.scopeOrState, this.playerMode);
        RemoteServer server = RemoteHub.server;

        // No server may exist yet; connected clients are told about the new state only when one
        // does.
        if (server != null) {
            server.broadcastState();
        }

        return new RemoteHubDisposable();
    }
}
