/*
 * Exposes a player's playing state, song position in ms, speed and release.
 */
package com.zaltazo.ikaraoke

interface KarAudioPlayer {
    val isPlaying: Boolean
    val songPositionMs: Long
    val speed: Float
    fun release()
}
