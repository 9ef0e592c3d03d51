/*
 * When its Compose effect is disposed, it clears the Flutter method channel's call handler so
 * incoming calls stop reaching it.
 */
package com.zaltazo.ikaraoke

import androidx.compose.runtime.DisposableEffectResult
import io.flutter.plugin.common.MethodChannel

internal class FlutterHomeSurfaceDisposable(
    private val methodChannel: MethodChannel,
) : DisposableEffectResult {
    override fun dispose() {
        methodChannel.setMethodCallHandler(null)
    }
}
