package com.zaltazo.ikaraoke

import android.media.MediaPlayer

/** [MediaPlayer] wrapped as a [KarAudioPlayer]. The reported position and speed are
 *  scaled by [tempoPct]; errors from the player fall back to defaults. */
class MediaKarPlayer(val player: MediaPlayer, private val tempoPct: Int = 100) : KarAudioPlayer {
    /**
     * At tempoPct 150, a player position of 2000 ms reports 3000 ms.
     */
    override val songPositionMs get() = runCatching {
        player.currentPosition.toLong() * tempoPct / 100
    }.getOrDefault(0L)

    override val isPlaying get() = runCatching { player.isPlaying }.getOrDefault(false)
    override val speed get() = tempoPct / 100f
    override fun release() {
        // Failures on release are ignored.
        runCatching { player.release() }
    }
}
