/*
 * Copies ExoPlayer's playing state into shared Compose state, but only for video songs.
 */
package com.zaltazo.ikaraoke

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

class KaraokePlayerListener(
    private val currentQueueEntry: QueueEntry?,
    private val playing: MutableState<Boolean>,
) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // A null entry or song yields null rather than false, so the playing state is still
        // copied.
        if (currentQueueEntry?.song?.isVideo() == false) {
            // Only video songs take their playing state from ExoPlayer.
            return
        }
        playing.value = isPlaying
    }
}
