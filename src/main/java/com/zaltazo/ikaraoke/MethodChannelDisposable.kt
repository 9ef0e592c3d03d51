/*
 * Clears the channel's call handler when the owning Compose effect is disposed, so later calls
 * find no handler.
 */
package com.zaltazo.ikaraoke

import androidx.compose.runtime.DisposableEffectResult
import io.flutter.plugin.common.MethodChannel

internal class MethodChannelDisposable(
    private val methodChannel: MethodChannel,
) : DisposableEffectResult {
    override fun dispose() {
        methodChannel.setMethodCallHandler(null)
    }
}
