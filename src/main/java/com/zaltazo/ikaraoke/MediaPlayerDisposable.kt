/*
 * Disposes an optional MediaPlayer when a Compose effect leaves, first stopping it and then
 * releasing it.
 */
package com.zaltazo.ikaraoke

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

@Suppress("unused")
private class MediaPlayerDisposable(
    private val effectScope: DisposableEffectScope,
    private val sound: MediaPlayer?,
) : DisposableEffectResult {
    override fun dispose() {
        // Each call is wrapped on its own, so a failed stop still lets release run.
        runCatching { sound?.stop() }
        runCatching { sound?.release() }
    }
}
