package com.zaltazo.ikaraoke

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import io.flutter.plugin.common.MethodChannel

/**
 * The home surface: the Flutter engine "ikaraoke_home_engine" at "main", with the channel
 * "com.zaltazo.ikaraoke/home_methods". The handler answers the Dart side's calls; the song list is
 * pushed as "songs" whenever it is reloaded, and the session state as "stateUpdate" (by the root).
 */
@Composable
fun HomeScreen(
    songs: List<KaraokeSong>,
    songsVersion: Int,
    handler: MethodChannel.MethodCallHandler,
    onChannel: (MethodChannel) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val engine = remember { flutterEngine(context, "ikaraoke_home_engine", "main") }
    val channel = remember(engine) { MethodChannel(engine.dartExecutor.binaryMessenger, "com.zaltazo.ikaraoke/home_methods") }
    DisposableEffect(channel, handler) {
        channel.setMethodCallHandler(handler)
        onChannel(channel)
        FlutterHomeSurfaceDisposable(channel)
    }
    LaunchedEffect(songsVersion, channel) {
        channel.invokeMethod("songs", songsPayload(songs.toList()))
    }
    FlutterSurfaceView(engine, modifier)
}
