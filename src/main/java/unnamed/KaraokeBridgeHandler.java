/*
 * Dispatches each method-channel call from the UI by its method name. Each branch either answers
 * at once through the result sink or starts a coroutine task in the shared scope and passes the
 * sink on, so that task gives the reply. Short branches read or write settings, private
 * preferences, volume, permission state, the Bluetooth client and the remote-control pairing
 * store. License activation, server downloads, imports and PDF work run in launched tasks. Imports
 * share a pattern: a fresh CompletableDeferred goes into a MutableState, the kiosk lock is
 * relaxed, the system picker is launched, and a task receiving that same deferred is started.
 */
package unnamed;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.compose.runtime.MutableState;

import com.zaltazo.ikaraoke.*;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Handles the method calls coming from the UI: settings, licensing, local and
 * server songs, songbook PDFs, media files, the ESP device and remote-control pairing.
 */
public final class KaraokeBridgeHandler implements MethodChannel.MethodCallHandler {
    /**
     * Used as a plain Context everywhere. Where it is also a MainActivity or an Activity, it is
     * used to relax the kiosk lock or to host printing; those steps are skipped when it is
     * neither.
     */
    public final Context context;
    /**
     * Snapshot taken at construction and never reassigned. Branches that change settings build a
     * copy, persist it through normalizeAndPersist and reply from the returned value, not from
     * this field.
     */
    public final AdminSettings settings;
    /**
     * Handed to normalizeAndPersist and to the update, license and sound-font tasks together with
     * the settings they persist.
     */
    public final Function1 store;
    /**
     * Given to the loadServerSongs task and read back by downloadSongs, which can only select
     * songs from whatever list this state holds at that moment.
     */
    public final MutableState serverSongsState;
    public final ProductionMode productionMode;
    public final MethodChannel channel;
    /**
     * Holds the Job of a running song download or folder import; those tasks and
     * cancelActiveDownload all receive this same state object.
     */
    public final MutableState activeDownloadJob;
    /**
     * Song list given at construction; listings, status maps and the id lookup in deleteLocalSongs
     * all read this list.
     */
    public final List localSongs;
    /**
     * Each picker has its own MutableState slot, which receives a fresh deferred every time that
     * kind of pick is started.
     */
    public final MutableState folderPick;
    public final ActivityResultLauncher pdfPicker;
    public final MutableState pdfPick;
    public final ActivityResultLauncher soundFontPicker;
    public final MutableState soundFontPick;
    public final ActivityResultLauncher videoPicker;
    public final MutableState videoPick;
    public final ActivityResultLauncher backgroundPicker;
    public final MutableState backgroundPick;
    /**
     * Bluetooth snapshot captured at construction and used only when building status maps.
     */
    public final EspBleSnapshot espState;
    public final Function1 onRefreshSongs;
    public final Function1 onLocalSongsChanged;
    /**
     * hardwareId, credits, pulseRemainder, versionName, versionCode and videoGranted are fixed
     * when the handler is built, so replies report them as they were then.
     */
    public final String hardwareId;
    public final int credits;
    public final int pulseRemainder;
    public final String versionName;
    public final int versionCode;
    public final boolean videoGranted;
    /**
     * Every launched task is a child of this scope, so cancelling the scope also cancels any
     * import, download or license task still running.
     */
    public final CoroutineScope scope;
    /**
     * May be null; the scan and bind branches then reply with a failure, and the unbind branch
     * skips the teardown but still replies success.
     */
    public final MainActivity mainActivity;
    public final Function0 adminCloser;
    public final Function0 bluetoothPermissionRequester;
    public final Function0 videoPermissionRequester;
    public final ActivityResultLauncher localSongsPicker;

    /**
     * Parameters arrive in a different order from the field declarations, so match them by name
     * when adding or moving one.
     */
    public KaraokeBridgeHandler(Function0 adminCloser, Function0 bluetoothPermissionRequester, MainActivity mainActivity, AdminSettings settings, Context context, boolean videoGranted, Function0 videoPermissionRequester, Function1 onRefreshSongs, CoroutineScope scope, ActivityResultLauncher videoPicker, List localSongs, ActivityResultLauncher localSongsPicker, ActivityResultLauncher pdfPicker, Object function0, ActivityResultLauncher soundFontPicker, ActivityResultLauncher backgroundPicker, Function1 store, String hardwareId, int credits, int pulseRemainder, String versionName, int versionCode, EspBleSnapshot espState, ProductionMode productionMode, MutableState serverSongsState, MethodChannel channel, MutableState activeDownloadJob, MutableState videoPick, Function1 onLocalSongsChanged, MutableState folderPick, MutableState pdfPick, MutableState soundFontPick, MutableState backgroundPick) {
        super();
        this.adminCloser = adminCloser;
        this.bluetoothPermissionRequester = bluetoothPermissionRequester;
        this.mainActivity = mainActivity;
        this.settings = settings;
        this.context = context;
        this.videoGranted = videoGranted;
        this.videoPermissionRequester = videoPermissionRequester;
        this.onRefreshSongs = onRefreshSongs;
        this.scope = scope;
        this.videoPicker = videoPicker;
        this.localSongs = localSongs;
        this.localSongsPicker = localSongsPicker;
        this.pdfPicker = pdfPicker;
        this.soundFontPicker = soundFontPicker;
        this.backgroundPicker = backgroundPicker;
        this.store = store;
        this.hardwareId = hardwareId;
        this.credits = credits;
        this.pulseRemainder = pulseRemainder;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.espState = espState;
        this.productionMode = productionMode;
        this.serverSongsState = serverSongsState;
        this.channel = channel;
        this.activeDownloadJob = activeDownloadJob;
        this.videoPick = videoPick;
        this.onLocalSongsChanged = onLocalSongsChanged;
        this.folderPick = folderPick;
        this.pdfPick = pdfPick;
        this.soundFontPick = soundFontPick;
        this.backgroundPick = backgroundPick;
    }


    /** Starts a task as a coroutine in the admin surface's scope. */
    private static Job launch(CoroutineScope scope, Function1<Continuation<? super Unit>, Object> task) {
        // The empty context adds nothing, so the task runs on the scope's own dispatcher, and
        // DEFAULT start schedules it immediately. The coroutine's scope argument is dropped, and
        // only the continuation is passed to the task.
        return BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> task.invoke(c));
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result sink) {
        // Shared fallbacks: the empty list stands in for a missing ids argument, and the empty map
        // for arguments that are not a map.
        Iterable empty = CollectionsKt.emptyList();
        Map emptyMap = MapsKt.emptyMap();
        Object arguments = call.arguments;
        String method = call.method;
        // Flutter expects at most one reply per call. Each branch must either reply on sink itself
        // or hand sink to exactly one launched task; unknown names fall through to notImplemented.
        switch (method) {

            // Handshake only; replies with no payload and changes nothing.
            case "ready": {
                sink.success(null);
                break;
            }
            case "getKarStyle": {
                sink.success(KioskHelpers.buildKarStyleMap(settings));
                break;
            }
            case "saveSettings": {
                // Non-map arguments become an empty patch, so the current settings are normalized
                // and persisted again unchanged.
                Map settingsPatch = arguments instanceof Map ? (Map) arguments : null;
                if (settingsPatch == null) {
                    settingsPatch = emptyMap;
                }
                AdminSettings persisted = NormalizeAndPersistKt.normalizeAndPersist(store, context, KioskHelpers.applySettingsPatch(settings, settingsPatch));
                // The raw patch value is logged next to the value normalization saved, so a
                // countdown position that normalizeAndPersist altered or dropped shows up as a
                // mismatch in the log.
                Object raw = settingsPatch.get("karCountdownPos");
                int savedPos = persisted.getKarCountdownPos();
                Log.i("KarStyle", "save: patch countdownPos=" + raw + " -> saved " + savedPos);
                // The remote server follows the saved, normalized flag rather than whatever the
                // patch sent.
                RemoteHub.INSTANCE.sync(context, persisted.getRemoteEnabled());
                // The status map uses persisted, because the settings field still holds the
                // snapshot from before the save.
                sink.success(KioskHelpers.buildLicenseStatusMap(context, hardwareId, credits, pulseRemainder, localSongs, versionName, versionCode, espState, persisted));
                break;
            }
            case "checkForUpdate": {
                // Returns at once; the update check replies through sink when it finishes and may
                // persist settings through store.
                launch(scope, c -> CheckUpdateActionKt.checkUpdateAction(settings, context, sink, store, c));
                break;
            }
            case "downloadAndInstallUpdate": {
                launch(scope, c -> DownloadUpdateActionKt.downloadUpdateAction(settings, context, sink, c));
                break;
            }
            case "listSongbook": {
                launch(scope, c -> LoadSongListKt.loadSongList(sink, localSongs, c));
                break;
            }
            case "listBackgrounds": {
                launch(scope, c -> SendBackgroundVideoListKt.sendBackgroundVideoList(sink, context, c));
                break;
            }
            case "importBackgrounds": {
                CompletableDeferred deferred = CompletableDeferredKt.CompletableDeferred((Job) null);
                // The deferred is stored in the shared pick state before the picker is launched,
                // so it is already in place by the time the picker can return a result.
                KioskHelpers.setBackgroundPick(backgroundPick, deferred);
                MainActivity hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
                if (hostActivity != null) {
                    // Picking gets a 180000 window, longer than the 60000 used for the Bluetooth
                    // permission and shorter than the 300000 used for printing; without a
                    // MainActivity the picker still launches.
                    hostActivity.allowLeavingKiosk(180000L);
                }
                // Only mp4 files are offered for backgrounds.
                backgroundPicker.launch(new String[]{"video/mp4"});
                // The task gets the same deferred and the sink, and this handler returns before
                // the user has picked anything.
                launch(scope, c -> ImportPendingVideosKt.importPendingVideos(deferred, sink, context, c));
                break;
            }
            case "deleteBackground": {
                // A missing name becomes an empty string and is still passed to the delete task,
                // which decides what an empty name does.
                String name = (String) call.argument("name");
                if (name == null) {
                    name = "";
                }
                String backgroundName = name;
                launch(scope, c -> DeleteBackgroundVideoKt.deleteBackgroundVideo(sink, context, backgroundName, c));
                break;
            }
            case "listSoundFonts": {
                launch(scope, c -> ListSoundFontsReplyKt.listSoundFontsReply(sink, context, c));
                break;
            }
            case "importSoundFonts": {
                CompletableDeferred deferred = CompletableDeferredKt.CompletableDeferred((Job) null);
                // Unlike the other pick branches, this slot is written directly rather than
                // through a KioskHelpers setter.
                soundFontPick.setValue(deferred);
                MainActivity hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
                if (hostActivity != null) {
                    hostActivity.allowLeavingKiosk(180000L);
                }
                // The sound-font picker is not limited by MIME type, so any file can be chosen
                // here.
                soundFontPicker.launch(new String[]{"*/*"});
                launch(scope, c -> ImportSoundFontsReplyKt.importSoundFontsReply(deferred, sink, context, c));
                break;
            }
            case "deleteSoundFont": {
                String name = (String) call.argument("name");
                if (name == null) {
                    name = "";
                }
                String fontName = name;
                launch(scope, c -> DeleteSoundFontReplyKt.deleteSoundFontReply(settings, fontName, sink, context, store, c));
                break;
            }
            case "listServerBackgrounds": {
                // 1 is passed on both background routes and 0 on both sound-font routes; listing
                // and downloading of one media kind must use the same value.
                launch(scope, c -> ServerMediaFilesKt.listServerMedia(settings, sink, 1, c));
                break;
            }
            case "downloadBackground": {
                String name = (String) call.argument("name");
                if (name == null) {
                    name = "";
                }
                // A missing size becomes 0, and longValue truncates fractional numbers, so 1024.7
                // arrives as 1024.
                Number size = (Number) call.argument("size");
                long sizeLong = size != null ? size.longValue() : 0L;
                String url = (String) call.argument("url");
                if (url == null) {
                    url = "";
                }
                // The RemoteFile is built before the license check but used only when a key is
                // present. Without a key the call fails with NOT_ACTIVATED and no task starts.
                KaraokeServerApi.RemoteFile file = new KaraokeServerApi.RemoteFile(name, sizeLong, url);
                if (!KioskHelpers.hasLicenseKey(settings)) {
                    sink.error("NOT_ACTIVATED", "Activate your license first (Admin > License) to download from the server. The free trial cannot download.", null);
                } else {
                    launch(scope, c -> ServerMediaFilesKt.downloadServerMedia(context, file, sink, 1, c));
                }
                break;
            }
            case "listServerSoundFonts": {
                launch(scope, c -> ServerMediaFilesKt.listServerMedia(settings, sink, 0, c));
                break;
            }
            case "downloadSoundFont": {
                String name = (String) call.argument("name");
                if (name == null) {
                    name = "";
                }
                Number size = (Number) call.argument("size");
                long sizeLong = size != null ? size.longValue() : 0L;
                String url = (String) call.argument("url");
                if (url == null) {
                    url = "";
                }
                // Same rules as the background download: empty strings and size 0 for missing
                // values, and NOT_ACTIVATED before any task is launched.
                KaraokeServerApi.RemoteFile file = new KaraokeServerApi.RemoteFile(name, sizeLong, url);
                if (!KioskHelpers.hasLicenseKey(settings)) {
                    sink.error("NOT_ACTIVATED", "Activate your license first (Admin > License) to download from the server. The free trial cannot download.", null);
                } else {
                    launch(scope, c -> ServerMediaFilesKt.downloadServerMedia(context, file, sink, 0, c));
                }
                break;
            }
            case "checkPermissions": {
                // The array length has to match the number of entries filled below.
                kotlin.Pair[] pairs = new kotlin.Pair[6];
                // Reports the grant captured when the handler was built, so a grant made since
                // then is not reflected here.
                pairs[0] = TuplesKt.to("video", videoGranted);
                pairs[1] = TuplesKt.to("usageAccess", KioskHelpers.hasUsageStatsPermission(context));
                // Android's per-app setting that allows this package to install other apps.
                pairs[2] = TuplesKt.to("installUnknownApps", context.getPackageManager().canRequestPackageInstalls());
                Object devicePolicy = context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                // Device-admin status is checked for this app's own receiver component only.
                pairs[3] = TuplesKt.to("deviceAdmin", ((DevicePolicyManager) devicePolicy)
                        .isAdminActive(new ComponentName(context, KioskDeviceAdminReceiver.class)));
                Object devicePolicy2 = context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                // Device-owner status is checked for this app's package.
                pairs[4] = TuplesKt.to("deviceOwner",
                        ((DevicePolicyManager) devicePolicy2).isDeviceOwnerApp(context.getPackageName()));
                pairs[5] = TuplesKt.to("homeRole", KioskHelpers.isHomeRoleHeld(context));
                sink.success(MapsKt.mapOf(pairs));
                break;
            }
            case "requestPermission": {
                String type = (String) call.argument("type");
                // A null or unknown type starts nothing but still replies success. The reply never
                // says whether anything was granted, so the UI learns the outcome through
                // checkPermissions.
                if (type != null) {
                    switch (type) {
                        case "video": {
                            // No kiosk relaxation here, unlike the branches below that open system
                            // settings screens.
                            videoPermissionRequester.invoke();
                            break;
                        }

                        case "usageAccess": {
                            MainActivity hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
                            if (hostActivity != null) {
                                // allowLeavingKioskForOneMinute runs before each settings screen is started,
                                // and only when the context is a MainActivity. Keep that order in
                                // every branch that leaves the app.
                                MainActivity.allowLeavingKioskForOneMinute(hostActivity);
                            }
                            context.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
                            break;
                        }

                        case "deviceAdmin": {
                            MainActivity hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
                            if (hostActivity != null) {
                                MainActivity.allowLeavingKioskForOneMinute(hostActivity);
                            }
                            KioskHelpers.requestDeviceAdmin(context);
                            break;
                        }

                        case "installUnknownApps": {
                            MainActivity hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
                            if (hostActivity != null) {
                                MainActivity.allowLeavingKioskForOneMinute(hostActivity);
                            }
                            // The package URI opens the unknown-sources screen for this app rather
                            // than the general list.
                            Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.getPackageName()));
                            context.startActivity(intent);
                            break;
                        }

                        case "homeRole": {
                            MainActivity hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
                            if (hostActivity != null) {
                                MainActivity.allowLeavingKioskForOneMinute(hostActivity);
                            }
                            KioskHelpers.openDefaultAppsSettings(context);
                            break;
                        }

                        default:
                            break;
                    }
                }
                sink.success(null);
                break;
            }
            case "getSongbookHistory": {
                // The history is stored as a raw JSON string in the private songbook preferences;
                // the handler never parses it and falls back to "[]".
                String json = context.getSharedPreferences("songbook", Context.MODE_PRIVATE).getString("history", "[]");
                sink.success(json == null ? "[]" : json);
                break;
            }
            case "setSongbookHistory": {
                String json = (String) call.argument("json");
                String history = json == null ? "[]" : json;
                // apply writes in the background, so the success reply does not wait for the value
                // to reach disk; a missing json argument stores "[]".
                context.getSharedPreferences("songbook", Context.MODE_PRIVATE).edit().putString("history", history).apply();
                sink.success(null);
                break;
            }
            case "getVolume": {
                sink.success(KioskHelpers.getVolumeInfo(context));
                break;
            }
            case "setVolume": {
                Number percent = (Number) call.argument("percent");
                // A missing percent sets 100. The reply reads the volume back from the device
                // instead of echoing the argument.
                KioskHelpers.setVolumePercent(context, percent != null ? percent.intValue() : 100);
                sink.success(KioskHelpers.getVolumeInfo(context));
                break;
            }
            case "scanEspDevices": {
                // Without Bluetooth permission this only starts the permission request and replies
                // success. No scan starts, so the UI has to call again after the grant.
                if (mainActivity != null && (!mainActivity.requireBleManager().hasPermissions())) {
                    mainActivity.permissionRequestPending = true;
                    mainActivity.allowLeavingKiosk(60000L);
                    // The permissions the coin box client checks before it scans.
                    mainActivity.permissionLauncher.launch(KaraokeBluetoothClient.requiredPermissions());
                    sink.success(null);
                } else {
                    Object scanResult;
                    if (mainActivity != null) {
                        scanResult = mainActivity.requireBleManager().startScan();
                    } else {
                        // A missing activity goes down the same failure path, so the UI receives
                        // BLE_SCAN_FAILED with "Bluetooth is unavailable.".
                        scanResult = ResultKt.createFailure(new IllegalStateException("Bluetooth is unavailable."));
                    }
                    // startScan returns a kotlin Result as an Object: a Result.Failure instance
                    // means failure, and anything else means success. Exactly one of the two
                    // replies below runs.
                    if (!(scanResult instanceof Result.Failure)) {
                        sink.success(null);
                    }
                    Throwable e = scanResult instanceof Result.Failure ? ((Result.Failure) scanResult).exception : null;
                    if (e != null) {
                        sink.error("BLE_SCAN_FAILED", e.getMessage(), null);
                    }
                }
                break;
            }
            case "requestBluetoothPermission": {
                bluetoothPermissionRequester.invoke();
                sink.success(null);
                break;
            }
            case "bindEspDevice": {
                String address;
                String name;
                // Non-map arguments become an empty map, so both fields fall back to empty
                // strings.
                Map values = arguments instanceof Map ? (Map) arguments : null;
                if (values == null) {
                    values = emptyMap;
                }
                Object rawAddress = values.get("address");
                if (rawAddress != null) {
                    // Values are converted with toString, so a numeric name arrives as its decimal
                    // text. Missing values become empty strings and are still passed to bind.
                    address = rawAddress.toString();
                } else {
                    address = null;
                }
                if (address == null) {
                    address = "";
                }
                Object rawName = values.get("name");
                if (rawName != null) {
                    name = rawName.toString();
                } else {
                    name = null;
                }
                if (name == null) {
                    name = "";
                }
                Object bindResult;
                if (mainActivity != null) {
                    bindResult = mainActivity.requireBleManager().bind(address, name);
                } else {
                    bindResult = ResultKt.createFailure(new IllegalStateException("Bluetooth is unavailable."));
                }
                // Same split as the scan: success on anything that is not a Result.Failure,
                // otherwise BLE_BIND_FAILED with the exception message.
                if (!(bindResult instanceof Result.Failure)) {
                    sink.success(null);
                }
                Throwable e = bindResult instanceof Result.Failure ? ((Result.Failure) bindResult).exception : null;
                if (e != null) {
                    sink.error("BLE_BIND_FAILED", e.getMessage(), null);
                }
                break;
            }
            case "unbindEspDevice": {
                if (mainActivity != null) {
                    KaraokeBluetoothClient client = mainActivity.requireBleManager();
                    // Reconnect is switched off and scanning stopped before the link is dropped,
                    // so the flag is already off by the time the disconnect happens.
                    client.reconnectEnabled = false;
                    client.stopScan();
                    BluetoothGatt gatt = client.gatt;
                    if (gatt != null) {
                        // disconnect ends the link and close then releases the GATT object; both
                        // read client.gatt and skip when it is null.
                        gatt.disconnect();
                    }
                    BluetoothGatt gattToClose = client.gatt;
                    if (gattToClose != null) {
                        gattToClose.close();
                    }
                    // The references are cleared so later client code sees no connection and no
                    // characteristics.
                    client.gatt = null;
                    client.statusCharacteristic = null;
                    client.commandCharacteristic = null;
                    // The saved address and name are removed, so the binding is forgotten beyond
                    // this session as well.
                    client.preferences.edit().remove("address").remove("name").apply();
                    // An empty snapshot is published so observers see the unbound state.
                    client.publishState(new EspBleSnapshot());
                }
                // Replies success even when there was no activity and nothing was torn down.
                sink.success(null);
                break;
            }
            case "activateWithMember": {
                String login = (String) call.argument("login");
                // Missing login or password become empty strings; validation and the reply are
                // left to the activation task.
                String loginValue = login == null ? "" : login;
                String password = (String) call.argument("password");
                String passwordValue = password == null ? "" : password;
                launch(scope, c -> ActivateLicenseTaskKt.activateLicenseTask(context, settings, loginValue, passwordValue, sink, store, c));
                break;
            }
            case "activateWithKey": {
                String key = (String) call.argument("key");
                if (key == null) {
                    key = "";
                }
                // Keep only the letters and digits of the entered key.
                StringBuilder sb = new StringBuilder();
                for (int index = 0; index < key.length(); ++index) {
                    char ch = key.charAt(index);
                    if (Character.isLetterOrDigit(ch)) {
                        sb.append(ch);
                    }
                }
                // Locale.US keeps uppercasing independent of the device language. For example,
                // "free-30 mins" keeps only letters and digits, giving "free30mins", which becomes
                // "FREE30MINS".
                String clean = sb.toString().toUpperCase(Locale.US);

                // The trial code is handled entirely on the device; no server task is started for
                // it.
                if (clean.equals("FREE30MINS")) {
                    // The trialUsed flag allows only one trial per device; the break leaves the
                    // outer switch after the error reply.
                    if (settings.getTrialUsed()) {
                        sink.error("TRIAL_USED", "FREE30MINS was already used on this device.", null);
                        break;
                    }
                    // Expiry is now plus 1,800,000 ms, which is 30 minutes; with now = 1,000 it
                    // becomes 1,801,000.
                    long now = System.currentTimeMillis();
                    AdminSettings trialSettings = AdminSettings.copy(settings, null, null, "FREE30MINS", "", "Trial", "", now, now + 1_800_000L, true, null, null, null, null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0, 0, null, 0, -509, 16777215);
                    // The persisted copy is not needed here because the reply is a fixed title and
                    // message.
                    NormalizeAndPersistKt.normalizeAndPersist(store, context, trialSettings);
                    sink.success(MapsKt.mapOf(TuplesKt.to("title", "Trial Activated"), TuplesKt.to("message", "FREE30MINS trial activated for 30 minutes.")));
                    break;
                }

                // Only the cleaned, uppercased key is sent, never the raw input; the task replies
                // through sink.
                launch(scope, c -> ActivateLicenseWithTimeoutKt.activateLicenseWithTimeout(context, settings, clean, sink, store, c));
                break;
            }
            case "deactivateLicense": {
                // Without a license key, only local activation state such as a trial is cleared,
                // and no server call is made.
                if (!KioskHelpers.hasLicenseKey(settings)) {
                    NormalizeAndPersistKt.normalizeAndPersist(store, context, KioskHelpers.withLocalLicense(settings));
                    sink.success(MapsKt.mapOf(TuplesKt.to("title", "Deactivation Success"), TuplesKt.to("message", "Trial activation cleared from this device.")));
                } else {
                    launch(scope, c -> DeactivateLicenseTaskKt.deactivateLicenseTask(context, settings, sink, store, c));
                }
                break;
            }
            case "pickVideo": {
                String kindArg = (String) call.argument("kind");
                // A missing kind defaults to "select"; the same default is used by removeVideo.
                String kind = kindArg == null ? "select" : kindArg;
                CompletableDeferred deferred = CompletableDeferredKt.CompletableDeferred((Job) null);
                // The deferred is stored before the picker opens, as in the other pick branches,
                // and the upload task gets the same deferred along with store for saving the new
                // path.
                KioskHelpers.setVideoPick(videoPick, deferred);
                if (context instanceof MainActivity) {
                    ((MainActivity) context).allowLeavingKiosk(180000L);
                }
                videoPicker.launch("video/mp4");
                launch(scope, c -> UploadVideoActionKt.uploadVideoAction(deferred, sink, kind, context, settings, store, c));
                break;
            }
            case "removeVideo": {
                String kindArg = (String) call.argument("kind");
                String kind = kindArg == null ? "select" : kindArg;
                // Only "score" picks the score video; any other kind, including unexpected values,
                // removes the select video.
                String videoPath = kind.equals("score") ? settings.getCustomScoreVideoPath() : settings.getCustomSelectVideoPath();
                KioskHelpers.deleteFile(videoPath);
                AdminSettings updated;
                if (kind.equals("score")) {
                    updated = AdminSettings.copy(settings, null, null, null, null, null, null, 0L, 0L, false, null, null, null, "", 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0, 0, null, 0, -4097, 16777215);
                } else {
                    updated = AdminSettings.copy(settings, null, null, null, null, null, null, 0L, 0L, false, null, null, "", null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0, 0, null, 0, -2049, 16777215);
                }
                // The reply is built from the saved copy so the UI sees the cleared path.
                AdminSettings saved = NormalizeAndPersistKt.normalizeAndPersist(store, context, updated);
                Map status = KioskHelpers.buildLicenseStatusMap(context, hardwareId, credits, pulseRemainder, localSongs, versionName, versionCode, espState, saved);
                sink.success(status);
                break;
            }
            case "pickPdf": {
                CompletableDeferred deferred = CompletableDeferredKt.CompletableDeferred((Job) null);
                KioskHelpers.setPdfPick(pdfPick, deferred);
                MainActivity hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
                if (hostActivity != null) {
                    hostActivity.allowLeavingKiosk(180000L);
                }
                pdfPicker.launch("application/pdf");
                launch(scope, c -> PickPdfKt.pickPdf(deferred, sink, context, c));
                break;
            }
            case "savePdf": {
                // Flutter byte buffers arrive as byte[]; a missing name defaults to "Songbook",
                // and missing bytes fail before any task starts.
                byte[] pdfBytes = (byte[]) call.argument("bytes");
                String name = (String) call.argument("name");
                if (name == null) {
                    name = "Songbook";
                }
                if (pdfBytes == null) {
                    sink.error("SAVE_FAILED", "Nothing to save.", null);
                } else {
                    String pdfName = name;
                    launch(scope, c -> SaveSongbookKt.saveSongbook(context, pdfBytes, pdfName, sink, c));
                }
                break;
            }
            case "printPdf": {
                byte[] pdfBytes = (byte[]) call.argument("bytes");
                String pdfName = (String) call.argument("name");
                if (pdfName == null) {
                    pdfName = "Songbook";
                }
                String paper = (String) call.argument("paper");
                if (paper == null) {
                    paper = "a4";
                }
                // A missing page count becomes 0 and is passed to printPdf unchanged.
                Number pagesArg = (Number) call.argument("pages");
                int pages = pagesArg != null ? pagesArg.intValue() : 0;
                Activity hostActivity = context instanceof Activity ? (Activity) context : null;
                // Printing needs both bytes and an Activity host; a context that is not an
                // Activity gets the same "Nothing to print." error.
                if (pdfBytes == null || hostActivity == null) {
                    sink.error("PRINT_FAILED", "Nothing to print.", null);
                } else {
                    MainActivity kioskActivity = context instanceof MainActivity ? (MainActivity) context : null;
                    if (kioskActivity != null) {
                        // Printing gets the longest kiosk window used in this handler.
                        kioskActivity.allowLeavingKiosk(300000L);
                    }
                    Object printResult;
                    // Any Throwable from printPdf is wrapped in a Result.Failure, so it becomes a
                    // PRINT_FAILED reply instead of escaping the handler.
                    try {
                        PrintSupport.INSTANCE.printPdf(hostActivity, pdfBytes, pdfName, paper, pages);
                        printResult = Unit.INSTANCE;
                    } catch (Throwable t) {
                        printResult = ResultKt.createFailure(t);
                    }
                    if (!(printResult instanceof Result.Failure)) {
                        sink.success(null);
                    }
                    Throwable e = printResult instanceof Result.Failure ? ((Result.Failure) printResult).exception : null;
                    if (e != null) {
                        String message = e.getMessage();
                        // The exception message is used when present, otherwise a generic text.
                        sink.error("PRINT_FAILED", message == null ? "Could not print." : message, null);
                    }
                }
                break;
            }

            case "renderPdfPage": {
                Number indexArg = (Number) call.argument("index");
                // Defaults are page index 0 and width 900 when the arguments are missing.
                int index = indexArg != null ? indexArg.intValue() : 0;
                Number widthArg = (Number) call.argument("width");
                int width = widthArg != null ? widthArg.intValue() : 900;
                launch(scope, c -> PreviewPageKt.renderPreviewPage(context, index, width, sink, c));
                break;
            }
            case "openPdfPreview": {
                byte[] pdfBytes = (byte[]) call.argument("bytes");
                // Missing bytes fail immediately; otherwise the preview task replies.
                if (pdfBytes == null) {
                    sink.error("PREVIEW_FAILED", "No PDF to preview.", null);
                } else {
                    launch(scope, c -> PreviewSongbookPdfKt.previewSongbookPdf(context, pdfBytes, sink, c));
                }
                break;
            }
            case "listLocalSongs": {
                launch(scope, c -> LoadSongItemsKt.loadSongItems(sink, localSongs, c));
                break;
            }
            case "importLocalSongs": {
                CompletableDeferred deferred = CompletableDeferredKt.CompletableDeferred((Job) null);
                KioskHelpers.setFolderPick(folderPick, deferred);
                MainActivity hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
                if (hostActivity != null) {
                    hostActivity.allowLeavingKiosk(180000L);
                }
                // The folder picker is launched with a null input.
                localSongsPicker.launch(null);
                // The value returned when the import starts is kept in activeDownloadJob;
                // cancelDownload receives that same state.
                activeDownloadJob.setValue(launch(scope, c -> ImportPickedSongFolderKt.importPickedSongFolder(deferred, sink, channel, activeDownloadJob, context, onRefreshSongs, c)));
                break;
            }
            case "fixSongFileNames": {
                launch(scope, c -> FixSongFileNamesReplyKt.fixSongFileNamesReply(onRefreshSongs, sink, context, c));
                break;
            }
            case "deleteLocalSongs": {
                List idsArg = (List) call.argument("ids");
                // A missing ids list is treated as empty.
                Iterable ids = idsArg == null ? empty : idsArg;
                ArrayList idList = new ArrayList<>();
                for (Object item : ids) {
                    // Entries that are not numbers are dropped and fractional ones truncated: [3,
                    // "x", 7.9, null] becomes [3, 7].
                    Number number = item instanceof Number ? (Number) item : null;
                    Long id = number != null ? number.longValue() : null;
                    if (id != null) {
                        idList.add(id);
                    }
                }
                // A set gives constant-time membership checks while scanning the song list.
                Set selection = CollectionsKt.toSet(idList);
                ArrayList selectedSongs = new ArrayList<>();
                // Ids with no matching local song are ignored; an empty selection still launches
                // the delete task.
                for (Object song : localSongs) {
                    if (selection.contains(((KaraokeSong) song).getId())) {
                        selectedSongs.add(song);
                    }
                }
                // onLocalSongsChanged goes to the task so the song list can be updated after
                // deletion.
                launch(scope, c -> DeleteSongsKt.deleteSongs(onLocalSongsChanged, selectedSongs, context, sink, c));
                break;
            }
            case "loadServerSongs": {
                launch(scope, c -> LoadServerSongsKt.loadServerSongs(settings, productionMode, sink, serverSongsState, c));
                break;
            }
            case "downloadSongs": {
                List idsArg = (List) call.argument("ids");
                Iterable ids = idsArg == null ? empty : idsArg;
                ArrayList idList = new ArrayList<>();
                for (Object item : ids) {
                    Number number = item instanceof Number ? (Number) item : null;
                    Long id = number != null ? number.longValue() : null;
                    if (id != null) {
                        idList.add(id);
                    }
                }
                Set selection = CollectionsKt.toSet(idList);
                Number limitArg = (Number) call.argument("limit");
                // A missing limit stays null and is passed to the download task unchanged.
                Integer limit = limitArg != null ? limitArg.intValue() : null;
                // Selection is made against the server list currently held in state, so ids from
                // an older listing may match nothing.
                Iterable serverSongs = KioskHelpers.getListValue(serverSongsState);
                ArrayList selectedSongs = new ArrayList<>();
                for (Object song : serverSongs) {
                    if (selection.contains(((ServerSong) song).getId())) {
                        selectedSongs.add(song);
                    }
                }
                // The license check comes before the empty-selection check, so an unactivated
                // device gets NOT_ACTIVATED even with nothing selected.
                if (!KioskHelpers.hasLicenseKey(settings)) {
                    sink.error("NOT_ACTIVATED", "Activate your license first (Admin > License) to download from the server. The free trial cannot download.", null);
                } else if (selectedSongs.isEmpty()) {
                    sink.error("NO_SELECTION", "Select at least one server song to download.", null);
                } else {
                    // The value stored here is what cancelDownload's task receives through
                    // activeDownloadJob.
                    activeDownloadJob.setValue(launch(scope, c -> RunSongDownloadKt.runSongDownload(channel, context, selectedSongs, limit, onRefreshSongs, sink, activeDownloadJob, c)));
                }
                break;
            }
            case "cancelDownload": {
                // The reply is sent immediately, without waiting for the cancellation task to
                // finish and whether or not a download is running.
                launch(scope, c -> CancelActiveDownloadKt.cancelActiveDownload(channel, activeDownloadJob, c));
                sink.success(null);
                break;
            }
            case "refreshLocalSongs": {
                // The reply is deferred into the callback, so the UI hears back only once
                // onRefreshSongs invokes it.
                onRefreshSongs.invoke((Function0<Unit>) () -> {
                    sink.success(null);
                    return Unit.INSTANCE;
                });
                break;
            }

            case "resetIncome": {
                // The cleared copy is persisted, and the status map is built from the saved
                // result.
                AdminSettings cleared = AdminSettings.copy(settings, null, null, null, null, null, null, 0L, 0L, false, null, null, null, null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0, 0, null, 0, -8193, 16777215);
                AdminSettings saved = NormalizeAndPersistKt.normalizeAndPersist(store, context, cleared);
                sink.success(KioskHelpers.buildLicenseStatusMap(context, hardwareId, credits, pulseRemainder, localSongs, versionName, versionCode, espState, saved));
                break;
            }


            case "remoteInfo": {
                // A new RemoteStore is created on each call rather than kept in a field.
                RemoteStore pairing = new RemoteStore(context);
                RemoteServer server = RemoteHub.server;
                Boolean remoteEnabled = settings.getRemoteEnabled();
                kotlin.Pair enabledPair = new kotlin.Pair("enabled", remoteEnabled);
                String code = pairing.code();
                kotlin.Pair codePair = new kotlin.Pair("code", code);
                // When no server is running, port 8765 is reported and the connected count is 0.
                Integer port = server != null ? server.port : 8765;
                kotlin.Pair portPair = new kotlin.Pair("port", port);
                // Lists the device's network addresses alongside the port.
                List addresses = NetworkAddresses.list();
                kotlin.Pair addressesPair = new kotlin.Pair("addresses", addresses);
                List paired = pairing.pairedNames();
                kotlin.Pair pairedPair = new kotlin.Pair("paired", paired);
                Integer connected = server != null ? server.countConnected() : 0;
                kotlin.Pair connectedPair = new kotlin.Pair("connected", connected);
                sink.success(MapsKt.mapOf(new kotlin.Pair[]{enabledPair, codePair, portPair, addressesPair, pairedPair, connectedPair}));
                break;
            }
            case "remoteNewCode": {
                // A new code also empties the tokens, so every earlier pairing stops working.
                String code = new RemoteStore(context).regenerateCode();
                RemoteServer server = RemoteHub.server;
                if (server != null) {
                    // Clients connected under the old code are disconnected.
                    server.closeClients();
                }
                sink.success(code);
                break;
            }
            case "remoteRevokeAll": {
                // Stored pairings are revoked first, then any connected clients are closed.
                new RemoteStore(context).revokeAll();
                RemoteServer server = RemoteHub.server;
                if (server != null) {
                    server.closeClients();
                }
                sink.success(null);
                break;
            }
            case "closeAdmin": {
                // The admin surface is closed before the reply is sent.
                adminCloser.invoke();
                sink.success(null);
                break;
            }
            default: {
                // Unrecognised method names answer notImplemented so the UI side can tell them
                // apart from failures.
                sink.notImplemented();
            }
        }
    }
}
