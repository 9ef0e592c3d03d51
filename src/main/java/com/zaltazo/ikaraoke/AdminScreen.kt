/*
 * Hosts the admin Flutter surface and answers its method calls through KaraokeBridgeHandler. Each
 * document picker is paired with a CompletableDeferred: the handler sets the deferred and launches
 * the picker, and the picker's result completes it. The channel subclass copies outgoing
 * "downloadProgress" maps into the caller's progress state, which is what shows the root's
 * progress dialog. The handler is rebuilt when its keyed inputs change, and the DisposableEffect
 * installs the newest one on the channel.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import unnamed.KaraokeBluetoothClient
import unnamed.KaraokeBridgeHandler
import unnamed.KioskHelpers

/**
 * The admin surface: the Flutter engine "ikaraoke_admin_engine" at "adminMain", with the channel
 * "com.zaltazo.ikaraoke/admin_methods" answered by KaraokeBridgeHandler. The document pickers hand
 * their picks to the handler's waiting tasks; the licence status map is pushed as "status" whenever
 * what it shows changes, and each "downloadProgress" sent to the surface also reaches [progress].
 */
@Composable
fun AdminScreen(
    settings: AdminSettings,
    localSongs: List<KaraokeSong>,
    credits: Int,
    pulseRemainder: Int,
    espState: EspBleSnapshot,
    productionMode: ProductionMode,
    videoGranted: Boolean,
    licensed: Boolean,
    progress: MutableState<Map<*, *>?>,
    onClose: () -> Unit,
    onSettingsSaved: (AdminSettings) -> Unit,
    onRefreshSongs: (() -> Unit) -> Unit,
    onRequestVideoPermission: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val activity = context as? MainActivity
    val scope = rememberCoroutineScope()
    // The engine is cached by id, so the admin surface's Dart state stays while the panel closes
    // and reopens.
    val engine = remember { flutterEngine(context, "ikaraoke_admin_engine", "adminMain") }
    val channel = remember(engine) {
        object : MethodChannel(engine.dartExecutor.binaryMessenger, "com.zaltazo.ikaraoke/admin_methods") {
            /**
             * Only this two-argument overload is intercepted, and it stores the progress before
             * forwarding to Dart.
             */
            override fun invokeMethod(method: String, arguments: Any?) {
                // A payload that is not a map sets progress to null, which closes the dialog.
                if (method == "downloadProgress") progress.value = arguments as? Map<*, *>
                super.invokeMethod(method, arguments)
            }
        }
    }
    val serverSongs = remember { mutableStateOf<List<ServerSong>>(emptyList()) }
    val activeJob = remember { mutableStateOf<Job?>(null) }
    // Each deferred is null until the handler sets one. A result that arrives with none set is
    // dropped by the ?. call.
    val videoPick = remember { mutableStateOf<CompletableDeferred<Uri?>?>(null) }
    val folderPick = remember { mutableStateOf<CompletableDeferred<Uri?>?>(null) }
    val pdfPick = remember { mutableStateOf<CompletableDeferred<Uri?>?>(null) }
    val soundFontPick = remember { mutableStateOf<CompletableDeferred<List<Uri>>?>(null) }
    val backgroundPick = remember { mutableStateOf<CompletableDeferred<List<Uri>>?>(null) }
    // GetContent yields null on cancel, so a waiting task receives null instead of hanging.
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { videoPick.value?.complete(it) }
    val folderPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { folderPick.value?.complete(it) }
    val pdfPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { pdfPick.value?.complete(it) }
    // OpenMultipleDocuments yields an empty list on cancel.
    val soundFontPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { soundFontPick.value?.complete(it) }
    val backgroundPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { backgroundPick.value?.complete(it) }
    // Read once per composition and shared by the handler and the status map.
    val hardwareId = remember { KaraokeServerApi.hardwareId(context) }
    val (versionName, versionCode) = remember { appVersion(context) }
    // The handler is rebuilt only for these keys; licensed is not among them.
    val handler = remember(settings, localSongs, credits, pulseRemainder, espState, productionMode, videoGranted) {
        KaraokeBridgeHandler(
            onClose, { activity?.permissionLauncher?.launch(KaraokeBluetoothClient.requiredPermissions()) }, activity, settings, context,
            videoGranted, onRequestVideoPermission, onRefreshSongs, scope, videoPicker, localSongs, folderPicker,
            pdfPicker, null, soundFontPicker, backgroundPicker, onSettingsSaved, hardwareId, credits, pulseRemainder,
            versionName, versionCode, espState, productionMode, serverSongs, channel, activeJob, videoPick,
            onRefreshSongs, folderPick, pdfPick, soundFontPick, backgroundPick,
        )
    }
    DisposableEffect(channel, handler) {
        // The previous handler is replaced, and MethodChannelDisposable handles the channel when
        // the key changes or the screen leaves.
        channel.setMethodCallHandler(handler)
        MethodChannelDisposable(channel)
    }
    // Pushed again whenever what it shows changes, a trial's end (licensed) included.
    LaunchedEffect(channel, settings, localSongs.size, credits, pulseRemainder, espState, licensed) {
        channel.invokeMethod(
            "status",
            KioskHelpers.buildLicenseStatusMap(context, hardwareId, credits, pulseRemainder, localSongs, versionName, versionCode, espState, settings),
        )
    }
    FlutterSurfaceView(engine, modifier)
}

private fun appVersion(context: Context): Pair<String, Int> {
    val info = context.packageManager.getPackageInfo(context.packageName, 0)
    // From API 28 (P), longVersionCode is truncated to Int. Earlier versions read the deprecated
    // versionCode.
    val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toInt() else @Suppress("DEPRECATION") info.versionCode
    // A missing versionName is reported as "unknown".
    return (info.versionName ?: "unknown") to code
}
