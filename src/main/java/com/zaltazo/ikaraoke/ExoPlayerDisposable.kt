/*
 * Undoes a Compose effect's playback setup: it detaches the listener, releases ExoPlayer, then
 * releases and clears the shared karaoke player.
 */
package com.zaltazo.ikaraoke

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class ExoPlayerDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: KaraokePlayerListener,
    private val karPlayer: MutableState<KarAudioPlayer?>,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
        exoPlayer.release()
        // Release the karaoke music player and clear it.
        karPlayer.value?.release()
        // Setting the state to null keeps later readers from reaching the released player.
        karPlayer.value = null
    }
}
