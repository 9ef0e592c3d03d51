package com.zaltazo.ikaraoke

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/**
 * Removes the given playback-end listener from the ExoPlayer when the Compose effect is disposed,
 * so it is no longer invoked.
 */
internal class PlayerListenerDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: PlaybackEndListener,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
    }
}
