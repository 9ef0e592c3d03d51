/*
 * Holds parsed lyric syllables, their display lines and title tags.
 */
package com.zaltazo.ikaraoke

data class KarMidiSongData(
    val events: List<KaraokeLyricEvent>,
    val lines: List<KarLine> = emptyList(),
    val titleTags: List<String> = emptyList(),
)
