package unnamed;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.zaltazo.ikaraoke.KioskDeviceAdminReceiver;
import com.zaltazo.ikaraoke.MainActivity;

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
public final class KaraokeBridgeHandler implements k61 {
    public final Context context;
    public final AppSettings settings;
    public final hg0 store;
    public final t91 serverSongsState;
    public final hn1 serverClient;
    public final l61 downloadState;
    public final t91 localSongsState;
    public final List localSongs;
    public final t91 localSongsSelection;
    public final f21 pdfPicker;
    public final t91 pdfState;
    public final f21 soundFontPicker;
    public final t91 soundFontState;
    public final f21 videoPicker;
    public final t91 videoState;
    public final f21 backgroundPicker;
    public final t91 backgroundState;
    public final EspConnectionState espState;
    public final hg0 songRepository;
    public final hg0 localSongDao;
    public final String buildVersion;
    public final int versionCode;
    public final int minVersion;
    public final String songbookTitle;
    public final int songbookId;
    public final boolean videoGranted;
    public final nv scope;
    public final MainActivity mainActivity;
    public final fg0 adminCloser;
    public final fg0 bluetoothPermissionRequester;
    public final fg0 videoPermissionRequester;
    public final f21 localSongsPicker;

    public KaraokeBridgeHandler(fg0 adminCloser, fg0 bluetoothPermissionRequester, MainActivity mainActivity, AppSettings settings, Context context, boolean videoGranted, fg0 videoPermissionRequester, hg0 songRepository, nv scope, f21 videoPicker, List localSongs, f21 localSongsPicker, f21 pdfPicker, a30 function0, f21 soundFontPicker, f21 backgroundPicker, hg0 store, String buildVersion, int versionCode, int minVersion, String songbookTitle, int songbookId, EspConnectionState espState, hn1 serverClient, t91 serverSongsState, l61 downloadState, t91 localSongsState, t91 videoState, hg0 localSongDao, t91 localSongsSelection, t91 pdfState, t91 soundFontState, t91 backgroundState) {
        super();
        this.adminCloser = adminCloser;
        this.bluetoothPermissionRequester = bluetoothPermissionRequester;
        this.mainActivity = mainActivity;
        this.settings = settings;
        this.context = context;
        this.videoGranted = videoGranted;
        this.videoPermissionRequester = videoPermissionRequester;
        this.songRepository = songRepository;
        this.scope = scope;
        this.videoPicker = videoPicker;
        this.localSongs = localSongs;
        this.localSongsPicker = localSongsPicker;
        this.pdfPicker = pdfPicker;
        this.soundFontPicker = soundFontPicker;
        this.backgroundPicker = backgroundPicker;
        this.store = store;
        this.buildVersion = buildVersion;
        this.versionCode = versionCode;
        this.minVersion = minVersion;
        this.songbookTitle = songbookTitle;
        this.songbookId = songbookId;
        this.espState = espState;
        this.serverClient = serverClient;
        this.serverSongsState = serverSongsState;
        this.downloadState = downloadState;
        this.localSongsState = localSongsState;
        this.videoState = videoState;
        this.localSongDao = localSongDao;
        this.localSongsSelection = localSongsSelection;
        this.pdfState = pdfState;
        this.soundFontState = soundFontState;
        this.backgroundState = backgroundState;
    }


    @Override
    public final void z(dn1 call, bn0 sink) throws IOException {
        Iterable empty = j70.h;
        fg0 adminCloser = this.adminCloser;
        fg0 bluetoothPermissionRequester = this.bluetoothPermissionRequester;
        MainActivity mainActivity = this.mainActivity;
        AppSettings settings = this.settings;
        Context context = this.context;
        boolean videoGranted = this.videoGranted;
        fg0 videoPermissionRequester = this.videoPermissionRequester;
        hg0 songRepository = this.songRepository;
        nv scope = this.scope;
        f21 videoPicker = this.videoPicker;
        List localSongs = this.localSongs;
        f21 importDocs = this.localSongsPicker;
        f21 pickDocument = this.pdfPicker;
        f21 importDocs2 = this.soundFontPicker;
        f21 importDocs3 = this.backgroundPicker;
        hg0 store = this.store;
        String buildVersion = this.buildVersion;
        int versionCode = this.versionCode;
        int minVersion = this.minVersion;
        String songbookTitle = this.songbookTitle;
        int songbookId = this.songbookId;
        EspConnectionState espState = this.espState;
        hn1 serverClient = this.serverClient;
        t91 serverSongsState = this.serverSongsState;
        l61 downloadState = this.downloadState;
        t91 localSongsState = this.localSongsState;
        t91 videoState = this.videoState;
        hg0 localSongDao = this.localSongDao;
        t91 localSongsSelection = this.localSongsSelection;
        t91 pdfState = this.pdfState;
        t91 soundFontState = this.soundFontState;
        t91 backgroundState = this.backgroundState;
        Map emptyMap = k70.h;
        Object arguments = call.j;
        String method = (String) call.i;
        switch (method) {

            case "ready": {
                sink.A(null);
                break;
            }
            case "getKarStyle": {
                sink.A(KioskHelpers.buildLyricMap(settings));
                break;
            }
            case "saveSettings": {
                // Arguments that are missing or not a Map count as an empty patch, so the current
                // snapshot is simply saved again.
                Map settingsPatch = arguments instanceof Map ? (Map) arguments : null;
                if (settingsPatch == null) {
                    settingsPatch = emptyMap;
                }
                // The patch is merged into the snapshot before it is persisted. Everything below
                // must read `persisted` rather than `settings`, or the reply and the remote toggle
                // would ignore the patch.
                AppSettings persisted = KioskHelpers.applyKioskLock(store, context, KioskHelpers.applyRemoteConfig(settings, settingsPatch));
                Object raw = settingsPatch.get("karCountdownPos");
                int savedPos = persisted.karCountdownPos;
                Log.i("KarStyle", "save: patch countdownPos=" + raw + " -> saved " + savedPos);
                // The remote-control switch follows the value just persisted, so it stays in step
                // with what was stored.
                RemoteControl.INSTANCE.setEnabled(context, persisted.remoteEnabled);
                sink.A(KioskHelpers.buildLicenseStatusMap(context, buildVersion, versionCode, minVersion, localSongs, songbookTitle, songbookId, espState, persisted));
                break;
            }
            case "checkForUpdate": {
                pf.W(scope, null, new SuspendTask(settings, null, store, sink, context), 3);
                break;
            }
            case "downloadAndInstallUpdate": {
                pf.W(scope, null, new SuspendTask(settings, context, sink, null, 9), 3);
                break;
            }
            case "listSongbook": {
                pf.W(scope, null, new SongListTask(sink, localSongs, null, 1), 3);
                break;
            }
            case "listBackgrounds": {
                pf.W(scope, null, new MediaListTask(sink, context, null, 1), 3);
                break;
            }
            case "importBackgrounds": {
                // The value is put into the state before the picker opens, so it is already in
                // place when the picker returns; the same value then goes to the task.
                fp deferred = pf.b();
                KioskHelpers.setSlot(backgroundState, deferred);
                MainActivity hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
                if (hostActivity != null) {
                    // 180000 ms is 3 minutes. It is skipped when the context is not a
                    // MainActivity.
                    hostActivity.hideUntil(180000L);
                }
                importDocs3.l0(new String[]{"video/mp4"});
                pf.W(scope, null, new PickedFilesTask(deferred, sink, context, null, 2), 3);
                break;
            }
            case "deleteBackground": {
                // A missing name is passed on as "", not rejected here.
                String name = (String) call.D("name");
                if (name == null) {
                    name = "";
                }
                pf.W(scope, null, new FileCleanupTask(sink, context, name, null, 10), 3);
                break;
            }
            case "listSoundFonts": {
                pf.W(scope, null, new MediaListTask(sink, context, null, 0), 3);
                break;
            }
            case "importSoundFonts": {
                fp deferred = pf.b();
                soundFontState.setValue(deferred);
                MainActivity hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
                if (hostActivity != null) {
                    hostActivity.hideUntil(180000L);
                }
                // Sound fonts accept any MIME type; backgrounds and videos accept only video/mp4.
                importDocs2.l0(new String[]{"*/*"});
                pf.W(scope, null, new PickedFilesTask(deferred, sink, context, null, 1), 3);
                break;
            }
            case "deleteSoundFont": {
                String name = (String) call.D("name");
                if (name == null) {
                    name = "";
                }
                pf.W(scope, null, new CoroutineTask(settings, name, sink, context, store, null), 3);
                break;
            }
            case "listServerBackgrounds": {
                pf.W(scope, null, new ServerMediaListTask(settings, sink, null, 1), 3);
                break;
            }
            case "downloadBackground": {
                String name = (String) call.D("name");
                if (name == null) {
                    name = "";
                }
                // JSON numbers may arrive as Integer or Long; longValue covers both. A missing
                // size becomes 0.
                Number size = (Number) call.D("size");
                long sizeLong = size != null ? size.longValue() : 0L;
                String url = (String) call.D("url");
                if (url == null) {
                    url = "";
                }
                RemoteFile file = new RemoteFile(name, sizeLong, url);
                // Without a license key the download is refused with NOT_ACTIVATED, so a free
                // trial never reaches the download task.
                if (!KioskHelpers.hasLicenseKey(settings)) {
                    sink.p("NOT_ACTIVATED", "Activate your license first (Admin > License) to download from the server. The free trial cannot download.", null);
                } else {
                    pf.W(scope, null, new MediaDownloadTask(context, file, sink, null, 1), 3);
                }
                break;
            }
            case "listServerSoundFonts": {
                pf.W(scope, null, new ServerMediaListTask(settings, sink, null, 0), 3);
                break;
            }
            case "downloadSoundFont": {
                String name = (String) call.D("name");
                if (name == null) {
                    name = "";
                }
                Number size = (Number) call.D("size");
                long sizeLong = size != null ? size.longValue() : 0L;
                String url = (String) call.D("url");
                if (url == null) {
                    url = "";
                }
                RemoteFile file = new RemoteFile(name, sizeLong, url);
                if (!KioskHelpers.hasLicenseKey(settings)) {
                    sink.p("NOT_ACTIVATED", "Activate your license first (Admin > License) to download from the server. The free trial cannot download.", null);
                } else {
                    pf.W(scope, null, new MediaDownloadTask(context, file, sink, null, 0), 3);
                }
                break;
            }
            case "checkPermissions": {
                mg1[] pairs = new mg1[6];
                // videoGranted was captured at construction, so a grant made later does not show
                // here until a new handler is built.
                pairs[0] = xa1.E(videoGranted, "video");
                pairs[1] = xa1.E(KioskHelpers.hasUsageStatsPermission(context), "usageAccess");
                pairs[2] = xa1.E(context.getPackageManager().canRequestPackageInstalls(), "installUnknownApps");
                // The cast assumes the device-policy service exists; both admin checks look up
                // this app's own KioskDeviceAdminReceiver and package.
                Object devicePolicy = context.getSystemService("device_policy");
                pairs[3] = xa1.E(((DevicePolicyManager) devicePolicy)
                        .isAdminActive(new ComponentName(context, KioskDeviceAdminReceiver.class)), "deviceAdmin");
                Object devicePolicy2 = context.getSystemService("device_policy");
                pairs[4] = xa1.E(((DevicePolicyManager) devicePolicy2).isDeviceOwnerApp(context.getPackageName()),
                        "deviceOwner");
                pairs[5] = xa1.E(KioskHelpers.isHomeRoleHeld(context), "homeRole");
                sink.A(r21.V(pairs));
                break;
            }
            case "requestPermission": {
                // A missing or unknown type opens nothing but still gets the null reply.
                String type = (String) call.D("type");
                if (type != null) {
                    switch (type) {
                        case "video": {
                            videoPermissionRequester.b();
                            break;
                        }

                        case "usageAccess": {
                            MainActivity hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
                            if (hostActivity != null) {
                                // allowLeavingKiosk runs before each settings screen is started,
                                // and only when the context is a MainActivity. Keep that order in
                                // every branch that leaves the app.
                                MainActivity.allowLeavingKiosk(hostActivity);
                            }
                            context.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
                            break;
                        }

                        case "deviceAdmin": {
                            MainActivity hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
                            if (hostActivity != null) {
                                MainActivity.allowLeavingKiosk(hostActivity);
                            }
                            KioskHelpers.requestDeviceAdmin(context);
                            break;
                        }

                        case "installUnknownApps": {
                            MainActivity hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
                            if (hostActivity != null) {
                                MainActivity.allowLeavingKiosk(hostActivity);
                            }
                            // The package: URI opens this app's own entry rather than the full
                            // list.
                            Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.getPackageName()));
                            context.startActivity(intent);
                            break;
                        }

                        case "homeRole": {
                            MainActivity hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
                            if (hostActivity != null) {
                                MainActivity.allowLeavingKiosk(hostActivity);
                            }
                            KioskHelpers.openDefaultAppsSettings(context);
                            break;
                        }

                        default:
                            break;
                    }
                }
                sink.A(null);
                break;
            }
            case "getSongbookHistory": {
                // Mode 0 is MODE_PRIVATE. The "[]" default covers a first run, and the null check
                // covers the nullable return.
                String json = context.getSharedPreferences("songbook", 0).getString("history", "[]");
                sink.A(json == null ? "[]" : json);
                break;
            }
            case "setSongbookHistory": {
                String json = (String) call.D("json");
                // A missing json is stored as "[]". The string is saved as given, without being
                // parsed.
                String history = json == null ? "[]" : json;
                context.getSharedPreferences("songbook", 0).edit().putString("history", history).apply();
                sink.A(null);
                break;
            }
            case "getVolume": {
                sink.A(KioskHelpers.getVolumeInfo(context));
                break;
            }
            case "setVolume": {
                Number percent = (Number) call.D("percent");
                // A missing percent sets the volume to 100, and the reply re-reads the level after
                // the change.
                KioskHelpers.setVolumePercent(context, percent != null ? percent.intValue() : 100);
                sink.A(KioskHelpers.getVolumeInfo(context));
                break;
            }
            case "scanEspDevices": {
                // With no MainActivity this branch is skipped and the scan path below reports
                // "Bluetooth is unavailable."
                if (mainActivity != null && (!mainActivity.requireBleManager().hasPermissions())) {
                    mainActivity.kioskLocked = true;
                    // 60000 ms is 1 minute, enough for the permission dialog.
                    mainActivity.hideUntil(60000L);
                    h3 activityResultLauncher = mainActivity.activityResultLauncher;
                    // API 31 (Android 12) and newer need BLUETOOTH_SCAN and BLUETOOTH_CONNECT;
                    // older releases require fine location for BLE scans.
                    String[] permissions = Build.VERSION.SDK_INT >= 31 ? new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"} : new String[]{"android.permission.ACCESS_FINE_LOCATION"};
                    activityResultLauncher.l0(permissions);
                    // This replies without scanning, so the UI has to call scanEspDevices again
                    // once permission is granted.
                    sink.A(null);
                } else {
                    Object scanResult;
                    if (mainActivity != null) {
                        scanResult = mainActivity.requireBleManager().startScan();
                    } else {
                        scanResult = PrintSupport.createFailure(new IllegalStateException("Bluetooth is unavailable."));
                    }
                    if (!(scanResult instanceof hs1)) {
                        sink.A(null);
                    }
                    Throwable e = is1.a(scanResult);
                    if (e != null) {
                        sink.p("BLE_SCAN_FAILED", e.getMessage(), null);
                    }
                }
                break;
            }
            case "requestBluetoothPermission": {
                bluetoothPermissionRequester.b();
                sink.A(null);
                break;
            }
            case "bindEspDevice": {
                String address;
                String name;
                Map values = arguments instanceof Map ? (Map) arguments : null;
                if (values == null) {
                    values = emptyMap;
                }
                // Any non-null value is turned into a string; missing address or name becomes "".
                Object rawAddress = values.get("address");
                if (rawAddress != null) {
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
                    bindResult = PrintSupport.createFailure(new IllegalStateException("Bluetooth is unavailable."));
                }
                if (!(bindResult instanceof hs1)) {
                    sink.A(null);
                }
                Throwable e = is1.a(bindResult);
                if (e != null) {
                    sink.p("BLE_BIND_FAILED", e.getMessage(), null);
                }
                break;
            }
            case "unbindEspDevice": {
                if (mainActivity != null) {
                    KaraokeBluetoothClient client = mainActivity.requireBleManager();
                    // Reconnect is switched off before disconnecting, so the dropped link is not
                    // picked up again.
                    client.reconnectEnabled = false;
                    client.stopScan();
                    BluetoothGatt gatt = client.gatt;
                    if (gatt != null) {
                        // disconnect comes before close; each step reads client.gatt again and
                        // skips it when null.
                        gatt.disconnect();
                    }
                    BluetoothGatt gattToClose = client.gatt;
                    if (gattToClose != null) {
                        gattToClose.close();
                    }
                    client.gatt = null;
                    client.statusCharacteristic = null;
                    client.commandCharacteristic = null;
                    // Removing the stored address and name keeps the device from being bound again
                    // on the next start.
                    client.preferences.edit().remove("address").remove("name").apply();
                    client.publishState(new EspConnectionState(127, null, null, null));
                }
                // This replies even when there is no MainActivity and nothing was unbound.
                sink.A(null);
                break;
            }
            case "activateWithMember": {
                String login = (String) call.D("login");
                String loginValue = login == null ? "" : login;
                String password = (String) call.D("password");
                String passwordValue = password == null ? "" : password;
                pf.W(scope, null, new ActivationUploadTask(context, settings, loginValue, passwordValue, sink, store, null), 3);
                break;
            }
            case "activateWithKey": {
                String key = (String) call.D("key");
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
                // Locale.US keeps the upper-casing independent of the device language. Example: "
                // free-30 mins " becomes "FREE30MINS". isLetterOrDigit also keeps non-ASCII
                // letters.
                String clean = sb.toString().toUpperCase(Locale.US);

                if (y52.w(clean, "FREE30MINS")) {
                    // The trial can be taken once per device; trialUsed blocks a second use.
                    if (settings.trialUsed) {
                        sink.p("TRIAL_USED", "FREE30MINS was already used on this device.", null);
                        break;
                    }
                    // The trial ends at now + 1_800_000 ms, which is 30 minutes. Both timestamps
                    // come from the same clock reading.
                    long now = System.currentTimeMillis();
                    AppSettings trialSettings = AppSettings.copy(settings, null, null, "FREE30MINS", "", "Trial", "", now, now + 1_800_000L, null, null, null, null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0, 0, null, 0, -509, 16777215);
                    KioskHelpers.applyKioskLock(store, context, trialSettings);
                    sink.A(r21.V(xa1.E("Trial Activated", "title"), xa1.E("FREE30MINS trial activated for 30 minutes.", "message")));
                    break;
                }

                // Every other key goes to the task in its cleaned, upper-case form.
                pf.W(scope, null, new BackgroundActionCoroutine(context, settings, clean, sink, store, null, 2), 3);
                break;
            }
            case "deactivateLicense": {
                // Without a license key, deactivation only resets the license fields on this
                // device; with a key, the task handles it.
                if (!KioskHelpers.hasLicenseKey(settings)) {
                    KioskHelpers.applyKioskLock(store, context, KioskHelpers.withLocalLicense(settings));
                    sink.A(r21.V(xa1.E("Deactivation Success", "title"), xa1.E("Trial activation cleared from this device.", "message")));
                } else {
                    pf.W(scope, null, new CoroutineTask(settings, null, store, sink, context), 3);
                }
                break;
            }
            case "pickVideo": {
                String selectKind = (String) call.D("kind");
                // kind defaults to "select" when missing.
                String kind = selectKind == null ? "select" : selectKind;
                fp deferred = pf.b();
                KioskHelpers.setPageValue(videoState, deferred);
                videoPicker.l0("video/mp4");
                pf.W(scope, null, new ActivationUploadTask(deferred, sink, kind, context, settings, store, null), 3);
                break;
            }
            case "removeVideo": {
                String kind = (String) call.D("kind");
                String selectKind = kind == null ? "select" : kind;
                // The path comes from the construction-time snapshot, and the file is deleted
                // before the settings are saved.
                String path3 = lo0.m(selectKind, "score") ? settings.scoreVideoPath : settings.selectVideoPath;
                KioskHelpers.deleteFile(path3);
                AppSettings updated;
                if (lo0.m(selectKind, "score")) {
                    // Each copy passes "" in a single path argument. The same kind test as above
                    // chooses which, so the cleared setting matches the deleted file.
                    updated = AppSettings.copy(settings, null, null, null, null, null, null, 0L, 0L, null, null, null, "", 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0, 0, null, 0, -4097, 16777215);
                } else {
                    updated = AppSettings.copy(settings, null, null, null, null, null, null, 0L, 0L, null, null, "", null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0, 0, null, 0, -2049, 16777215);
                }
                AppSettings saved = KioskHelpers.applyKioskLock(store, context, updated);
                Map status = KioskHelpers.buildLicenseStatusMap(context, buildVersion, versionCode, minVersion, localSongs, songbookTitle, songbookId, espState, saved);
                sink.A(status);
                break;
            }
            case "pickPdf": {
                fp deferred = pf.b();
                KioskHelpers.setFrameValue(pdfState, deferred);
                MainActivity hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
                if (hostActivity != null) {
                    hostActivity.hideUntil(180000L);
                }
                pickDocument.l0("application/pdf");
                pf.W(scope, null, new PickedFilesTask(deferred, sink, context, null, 0), 3);
                break;
            }
            case "savePdf": {
                byte[] bytes2 = (byte[]) call.D("bytes");
                String name = (String) call.D("name");
                if (name == null) {
                    name = "Songbook";
                }
                // Missing bytes fail at once with SAVE_FAILED; name defaults to "Songbook".
                if (bytes2 == null) {
                    sink.p("SAVE_FAILED", "Nothing to save.", null);
                } else {
                    pf.W(scope, null, new CoroutineTask(context, bytes2, name, sink, null, 5), 3);
                }
                break;
            }
            case "printPdf": {
                byte[] pdfB = (byte[]) call.D("bytes");
                String pdfName = (String) call.D("name");
                if (pdfName == null) {
                    pdfName = "Songbook";
                }
                String paper = (String) call.D("paper");
                if (paper == null) {
                    // Defaults are "a4" paper and pages 0 when they are not given.
                    paper = "a4";
                }
                Number pagesArg = (Number) call.D("pages");
                int pages = pagesArg != null ? pagesArg.intValue() : 0;
                // Printing needs an Activity context. A non-Activity context gets the same
                // "Nothing to print." error as missing bytes.
                Activity hostActivity = context instanceof Activity ? (Activity) context : null;
                if (pdfB == null || hostActivity == null) {
                    sink.p("PRINT_FAILED", "Nothing to print.", null);
                } else {
                    MainActivity kioskActivity = context instanceof MainActivity ? (MainActivity) context : null;
                    if (kioskActivity != null) {
                        // 300000 ms is 5 minutes, longer than the 3 minutes used for pickers
                        // because of the print dialog.
                        kioskActivity.hideUntil(300000L);
                    }
                    Object printResult;
                    try {
                        // printPdf runs on the calling thread; any Throwable, including errors,
                        // becomes the failure result.
                        PrintSupport.printPdf(hostActivity, pdfB, pdfName, paper, pages);
                        printResult = of2.a;
                    } catch (Throwable t) {
                        printResult = PrintSupport.createFailure(t);
                    }
                    if (!(printResult instanceof hs1)) {
                        sink.A(null);
                    }
                    Throwable e = is1.a(printResult);
                    if (e != null) {
                        String message = e.getMessage();
                        // Exceptions without a message fall back to "Could not print."
                        sink.p("PRINT_FAILED", message == null ? "Could not print." : message, null);
                    }
                }
                break;
            }

            case "renderPdfPage": {
                Number indexArg = (Number) call.D("index");
                // Defaults are page index 0 and width 900.
                int index = indexArg != null ? indexArg.intValue() : 0;
                Number widthArg = (Number) call.D("width");
                int width = widthArg != null ? widthArg.intValue() : 900;
                pf.W(scope, null, new PdfPageTask(context, index, width, sink, null), 3);
                break;
            }
            case "openPdfPreview": {
                byte[] pdfB = (byte[]) call.D("bytes");
                if (pdfB == null) {
                    sink.p("PREVIEW_FAILED", "No PDF to preview.", null);
                } else {
                    pf.W(scope, null, new SuspendTask(context, pdfB, sink, null, 12), 3);
                }
                break;
            }
            case "listLocalSongs": {
                pf.W(scope, null, new SongListTask(sink, localSongs, null, 0), 3);
                break;
            }
            case "importLocalSongs": {
                fp deferred = pf.b();
                KioskHelpers.setPlayerState(localSongsSelection, deferred);
                MainActivity hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
                if (hostActivity != null) {
                    hostActivity.hideUntil(180000L);
                }
                importDocs.l0(null);
                // The value returned when the import starts is kept in localSongsState;
                // cancelDownload receives that same state.
                localSongsState.setValue(pf.W(scope, null, new BackgroundActionCoroutine(deferred, sink, downloadState, localSongsState, context, songRepository, null), 3));
                break;
            }
            case "fixSongFileNames": {
                pf.W(scope, null, new FileCleanupTask(songRepository, sink, context, null, 9), 3);
                break;
            }
            case "deleteLocalSongs": {
                List idsArg = (List) call.D("ids");
                // Entries that are not numbers are dropped silently. Duplicates merge in the set,
                // and IDs with no matching song are ignored.
                Iterable ids = idsArg == null ? empty : idsArg;
                ArrayList idList = new ArrayList<>();
                for (Object item : ids) {
                    // IDs are turned into Long because Set.contains uses equals, and an Integer
                    // never equals a Long of the same value. Song IDs must box to Long to match.
                    Number number = item instanceof Number ? (Number) item : null;
                    Long id = number != null ? number.longValue() : null;
                    if (id != null) {
                        idList.add(id);
                    }
                }
                Set selection = rn.G0(idList);
                ArrayList selectedSongs = new ArrayList<>();
                for (Object song : localSongs) {
                    if (selection.contains(((LocalSong) song).id)) {
                        selectedSongs.add(song);
                    }
                }
                // An empty selection still starts the task; only downloadSongs rejects it with
                // NO_SELECTION.
                pf.W(scope, null, new SuspendTask(localSongDao, selectedSongs, context, sink, null), 3);
                break;
            }
            case "loadServerSongs": {
                pf.W(scope, null, new SuspendTask(serverClient, settings, sink, serverSongsState, null, 13), 3);
                break;
            }
            case "downloadSongs": {
                List idsArg = (List) call.D("ids");
                Iterable ids = idsArg == null ? empty : idsArg;
                ArrayList idList = new ArrayList<>();
                for (Object item : ids) {
                    Number number = item instanceof Number ? (Number) item : null;
                    Long id = number != null ? number.longValue() : null;
                    if (id != null) {
                        idList.add(id);
                    }
                }
                Set selection = rn.G0(idList);
                Number limitArg = (Number) call.D("limit");
                // limit stays null when it is not supplied.
                Integer limit = limitArg != null ? limitArg.intValue() : null;
                // Only songs from the last server list can be chosen; IDs that are not in it are
                // dropped.
                Iterable serverSongs = KioskHelpers.getServerSongs(serverSongsState);
                ArrayList selectedSongs = new ArrayList<>();
                for (Object song : serverSongs) {
                    if (selection.contains(((ServerSong) song).id)) {
                        selectedSongs.add(song);
                    }
                }
                // The license check comes before the empty-selection check, so an unlicensed call
                // always gets NOT_ACTIVATED.
                if (!KioskHelpers.hasLicenseKey(settings)) {
                    sink.p("NOT_ACTIVATED", "Activate your license first (Admin > License) to download from the server. The free trial cannot download.", null);
                } else if (selectedSongs.isEmpty()) {
                    sink.p("NO_SELECTION", "Select at least one server song to download.", null);
                } else {
                    // The value stored here is what cancelDownload's task receives through
                    // localSongsState.
                    localSongsState.setValue(pf.W(scope, null, new ActivationUploadTask(downloadState, context, selectedSongs, limit, songRepository, sink, localSongsState, null), 3));
                }
                break;
            }
            case "cancelDownload": {
                pf.W(scope, null, new CancelDownloadTask(downloadState, localSongsState, null, 22), 3);
                // The reply does not wait for the cancel task to finish.
                sink.A(null);
                break;
            }
            case "refreshLocalSongs": {
                songRepository.a(new Collector(1, sink, localSongs));
                break;
            }

            case "resetIncome": {
                AppSettings cleared = AppSettings.copy(settings, null, null, null, null, null, null, 0L, 0L, null, null, null, null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0, 0, null, 0, -8193, 16777215);
                AppSettings saved = KioskHelpers.applyKioskLock(store, context, cleared);
                sink.A(KioskHelpers.buildLicenseStatusMap(context, buildVersion, versionCode, minVersion, localSongs, songbookTitle, songbookId, espState, saved));
                break;
            }


            case "remoteInfo": {
                RemotePairing pairing = new RemotePairing(context);
                RemoteServer server = RemoteControl.server;
                Boolean remoteEnabled = settings.remoteEnabled;
                mg1 enabled = new mg1("enabled", remoteEnabled);
                String code = pairing.getCode();
                mg1 codePair = new mg1("code", code);
                // With no running server, the reply reports port 8765 and 0 connected clients.
                Integer port = server != null ? server.port : 8765;
                mg1 portPair = new mg1("port", port);
                List addresses = NetworkAddresses.list();
                mg1 addressesPair = new mg1("addresses", addresses);
                ArrayList paired;
                synchronized (pairing) {
                    Iterator<String> keys = pairing.getTokens().keys();
                    Iterable tokenHashes = dz1.y(new qs(new fz1(keys)));
                    JSONObject names = pairing.getNames();
                    paired = new ArrayList<>(sn.m0(tokenHashes));
                    for (String tokenHash : (Iterable<String>) tokenHashes) {
                        // optString gives "" for a token hash with no stored name.
                        String label = names.optString(tokenHash);
                        if (r52.G(label)) {
                            label = "Remote";
                        }
                        // Only labels leave this method, one per token, never the token hashes.
                        paired.add(label);
                    }
                }
                mg1 pairedPair = new mg1("paired", paired);
                Integer connected = server != null ? server.countConnected() : 0;
                mg1 connectedPair = new mg1("connected", connected);
                sink.A(r21.V(new mg1[]{enabled, codePair, portPair, addressesPair, pairedPair, connectedPair}));
                break;
            }
            case "remoteNewCode": {
                SharedPreferences preferences = context.getSharedPreferences("remote_control", 0);
                // nextInt(900000) returns 0..899999; adding 100000 gives 100000..999999, so the
                // code always has six digits.
                String code = String.valueOf(new SecureRandom().nextInt(900000) + 100000);
                // A new code also empties tokens, so every earlier pairing stops working; names
                // are kept here, unlike in remoteRevokeAll.
                preferences.edit().putString("code", code).putString("tokens", "{}").apply();
                RemoteServer server = RemoteControl.server;
                if (server != null) {
                    // The edit is already visible in memory within this process, so closed clients
                    // cannot rejoin with old tokens.
                    server.closeClients();
                }
                sink.A(code);
                break;
            }
            case "remoteRevokeAll": {
                // Revoking clears tokens and names but keeps the current pairing code.
                context.getSharedPreferences("remote_control", 0).edit().putString("tokens", "{}").putString("names", "{}").apply();
                RemoteServer server = RemoteControl.server;
                if (server != null) {
                    server.closeClients();
                }
                sink.A(null);
                break;
            }
            case "closeAdmin": {
                adminCloser.b();
                sink.A(null);
                break;
            }
            default: {
                sink.u();
            }
        }
    }
}
