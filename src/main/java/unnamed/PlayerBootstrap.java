package unnamed;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.exoplayer.ExoPlayer;

import org.json.JSONObject;

/**
 * In mode 1, invoking this registers a new mode-0 instance globally. In mode 0, invoking it
 * schedules handling of one JSON command.
 */
public final class PlayerBootstrap implements Action {

    public final int _switch;
    public final AudioManager audioManager;

    public final ExoPlayer player;

    public final PlaybackController controller;
    public final StateCell firstState;
    public final StateCell secondState;
    public final StateCell thirdState;
    public final StateCell fourthState;
    public final StateCell fifthState;
    public final StateCell sixthState;
    public final StateCell shuffleModeEnabled;
    // Holds the Handler in mode 0 and an extra state in mode 1.
    public final Object handlerOrState;
    // Holds the effect scope in mode 0 and an extra state in mode 1.
    public final Object scopeOrState;

    public PlayerBootstrap(Handler handler, Event scope, AudioManager audioManager, ExoPlayer player, PlaybackController controller, StateCell firstState, StateCell secondState, StateCell thirdState, StateCell fourthState, StateCell fifthState, StateCell sixthState, StateCell shuffleModeEnabled) {
        this._switch = 0;
        super();
        this.handlerOrState = handler;
        this.scopeOrState = scope;
        this.audioManager = audioManager;
        this.player = player;
        this.controller = controller;
        this.firstState = firstState;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.fourthState = fourthState;
        this.fifthState = fifthState;
        this.sixthState = sixthState;
        this.shuffleModeEnabled = shuffleModeEnabled;
    }

    public PlayerBootstrap(AudioManager audioManager, ExoPlayer player, PlaybackController controller, StateCell firstState, StateCell secondState, StateCell thirdState, StateCell fourthState, StateCell fifthState, StateCell sixthState, StateCell shuffleModeEnabled, StateCell handlerOrState, StateCell scopeOrState) {
        this._switch = 1;
        super();
        this.audioManager = audioManager;
        this.player = player;
        this.controller = controller;
        this.firstState = firstState;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.fourthState = fourthState;
        this.fifthState = fifthState;
        this.sixthState = sixthState;
        this.shuffleModeEnabled = shuffleModeEnabled;
        this.handlerOrState = handlerOrState;
        this.scopeOrState = scopeOrState;
    }

    @Override  // unnamed.Action
    public final Object invoke(Object input) {
        switch (this._switch) {
            case 0: {
                var queue_items = (Handler) this.handlerOrState;
                var player_state = (Event) this.scopeOrState;
                JSONObject command = (JSONObject) input;
                // Throws NullPointerException for a null command before anything is posted.
                command.getClass();
                // Each command runs on the handler's thread, not the caller's. The mode-1 path
                // creates this handler on the main looper.
                queue_items.post(new RemoteCommandHandler(
                        command,
                        player_state,
                        this.audioManager,
                        this.player,
                        this.controller,
                        this.firstState,
                        this.secondState,
                        this.thirdState,
                        this.fourthState,
                        this.fifthState,
                        this.sixthState,
                        this.shuffleModeEnabled));
                return Unit.INSTANCE;
            }
            default: {
                break;
            }
        }

        // Mode 1 continues here. It wires the shared registry using the event passed as input.
        Handler h = new Handler(Looper.getMainLooper());
        PlayerRegistry.INSTANCE.getClass();

        // The registered instance captures the input event as its scope and shares all state cells
        // with this one.
        PlayerBootstrap playerBootstrap = new PlayerBootstrap(h, ((Event) input), this.audioManager, this.player, this.controller, this.firstState, this.secondState, this.thirdState, this.fourthState, this.fifthState, this.sixthState, this.shuffleModeEnabled);
        PlayerRegistry.bootstrap = playerBootstrap;
        // In mode 1 the two dual-purpose fields hold StateCells, so these casts rely on the second
        // constructor having been used.
        PlayerRegistry.eventSink = new EventSink(this.audioManager, (StateCell) this.handlerOrState, this.firstState, (StateCell) this.scopeOrState, this.fourthState);
        RemoteServer server = PlayerRegistry.server;

        // No server may exist yet; connected clients are told about the new state only when one
        // does.
        if (server != null) {
            server.broadcastState();
        }

        return new EffectResult(2);
    }
}
