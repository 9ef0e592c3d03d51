package com.zaltazo.ikaraoke

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import io.flutter.FlutterInjector
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * The cached engine for one Flutter surface, created and started at its entrypoint on first use,
 * so the Dart side keeps its state while the surface leaves and returns.
 */
fun flutterEngine(context: Context, engineId: String, entrypoint: String): FlutterEngine =
    FlutterEngineCache.getInstance().get(engineId) ?: FlutterEngine(context.applicationContext).also { engine ->
        engine.dartExecutor.executeDartEntrypoint(
            DartExecutor.DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), entrypoint),
        )
        FlutterEngineCache.getInstance().put(engineId, engine)
    }

/** A surface's view of [engine], filling its place: attached while it shows, detached when it goes. */
@Composable
fun FlutterSurfaceView(engine: FlutterEngine, modifier: Modifier) {
    AndroidView(
        factory = { FlutterView(it).apply { attachToFlutterEngine(engine) } },
        modifier = modifier.fillMaxSize(),
        onRelease = { it.detachFromFlutterEngine() },
    )
}
