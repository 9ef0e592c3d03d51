package unnamed;

import android.media.AudioManager;

import androidx.media3.exoplayer.ExoPlayer;

import org.json.JSONObject;

/**
 * Runs one remote-control command received as JSON.
 */
public final class RemoteCommandHandler implements Runnable {
    public final JSONObject command;
    public final AudioManager audioManager;
    public final ExoPlayer player;
    public final Analytics analytics;
    public final t91 stepEnabled;
    public final t91 tempoStepper;
    public final t91 keyStepper;
    public final t91 repeatMode;
    public final t91 restartToStart;
    public final t91 sleepTimer;
    public final t91 nextAction;

    public RemoteCommandHandler(JSONObject command, Event event, AudioManager audioManager,
                         ExoPlayer player, Analytics analytics, t91 stepEnabled,
                         t91 tempoStepper, t91 keyStepper, t91 repeatMode,
                         t91 restartToStart, t91 sleepTimer, t91 nextAction) {
        this.command = command;
        this.audioManager = audioManager;
        this.player = player;
        this.analytics = analytics;
        this.stepEnabled = stepEnabled;
        this.tempoStepper = tempoStepper;
        this.keyStepper = keyStepper;
        this.repeatMode = repeatMode;
        this.restartToStart = restartToStart;
        this.sleepTimer = sleepTimer;
        this.nextAction = nextAction;
    }

    @Override
    public final void run() {
        JSONObject command = this.command;
        AudioManager manager = this.audioManager;
        ExoPlayer player = this.player;
        Analytics analytics = this.analytics;
        StateSource stepEnabled = this.stepEnabled;
        StateSource tempoStepper = this.tempoStepper;
        StateSource keyStepper = this.keyStepper;
        StateSource repeatMode = this.repeatMode;
        StateSource restartToStart = this.restartToStart;
        StateSource sleepTimer = this.sleepTimer;
        StateSource nextAction = this.nextAction;

        String type = command.optString("t");
        if (type == null) return;
        // Unknown command types fall through and do nothing.
        switch (type) {
            case "back":
            case "clear":
            case "add":
            case "digit":
                // These types are only logged; a logging failure is swallowed so the command never
                // throws.
                try {
                    Param ev_type = new Param("t", command.optString("t"));
                    // A missing "d" is logged as -1.
                    Param ev_digit = new Param("d", command.optInt("d", -1));
                    analytics.log(MapUtils.of(new Param[]{ev_type, ev_digit}), "remoteCommand");
                } catch (Throwable ignored) {
                }
                break;

            case "mute":
                // Stream 3 is the music stream; 100 unmutes and -100 mutes, so each call toggles.
                // Flags 0 show no system UI.
                manager.adjustStreamVolume(3, (manager.isStreamMute(3) ? 100 : -100), 0);
                ServerRegistry regInst = ServerRegistry.INSTANCE;
                RemoteServer server = ServerRegistry.server;
                // Connected clients are told the new state only while a server is registered.
                if (server != null) {
                    server.broadcastState();
                }
                break;
            case "vol":
                // Any negative delta lowers one step; zero, positive or missing raises one step.
                manager.adjustStreamVolume(3, (command.optInt("delta", 1) < 0 ? -1 : 1), 0);
                ServerRegistry regInst1 = ServerRegistry.INSTANCE;
                RemoteServer server_new = ServerRegistry.server;
                if (server_new != null) {
                    server_new.broadcastState();
                }
                break;
            case "key":
                // Ignored unless stepping is enabled; a missing delta passes 0.
                if (((Boolean) stepEnabled.getValue())) {
                    ((Action) keyStepper.getValue()).perform(command.optInt("delta", 0));
                }
                break;
            case "tempo":
                if ((Boolean) stepEnabled.getValue()) {
                    ((Action) tempoStepper.getValue()).perform(command.optInt("delta", 0));
                }
                break;
            case "restart":
                // Acts only in Song mode; otherwise it restarts playback or releases the current
                // source if one exists.
                if ((PlaybackMode) repeatMode.getValue() == PlaybackMode.Song) {
                    if (((Boolean) restartToStart.getValue())) {
                        ((k90) player).C(((k90) player).h(), 0L, false);
                    } else {
                        PlayerSource source = (PlayerSource) sleepTimer.getValue();
                        if (source != null) {
                            source.release();
                        }
                    }
                }
                break;
            case "next":
                ((Result) nextAction.getValue()).execute();
                break;
        }
    }
}
