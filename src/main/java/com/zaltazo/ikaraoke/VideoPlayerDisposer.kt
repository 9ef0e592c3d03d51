/*
 * Returned from a DisposableEffect, it detaches listener from exoPlayer when the effect leaves
 * composition or restarts, so no callbacks arrive afterwards.
 */
package com.zaltazo.ikaraoke

import androidx.media3.exoplayer.ExoPlayer

internal class VideoPlayerDisposer(
    private val exoPlayer: ExoPlayer,
    private val listener: VideoPlayerListener,
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
    }
}
