/*
 * Snapshot of a song's lyrics, playback position and error text; lines default empty, position
 * zero.
 */
package com.zaltazo.ikaraoke

data class KarPlaybackState(
    val title: String,
    val events: List<KaraokeLyricEvent>,
    val lines: List<KarLine> = emptyList(),
    val currentPositionMs: Long = 0L,
    val errorMessage: String = "",
    val cardTitle: String = "",
    val cardArtist: String = "",
)
