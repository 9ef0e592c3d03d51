/*
 * Pairs one lyric text fragment with its time in milliseconds.
 */
package com.zaltazo.ikaraoke

data class KaraokeLyricEvent(val timeMs: Long, val text: String)
