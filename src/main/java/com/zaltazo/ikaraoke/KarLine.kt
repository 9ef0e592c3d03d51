/*
 * A lyric line's start time and syllables, joined into space-normalized text.
 */
package com.zaltazo.ikaraoke

data class KarLine(
    val startMs: Long,
    val syllables: List<KaraokeLyricEvent>
) {
    val text: String
        get() = syllables.joinToString("") { it.text }.normalizeSpaces()
}
