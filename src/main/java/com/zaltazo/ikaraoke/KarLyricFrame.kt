/*
 * Lyric display state: current line, sung character count, upcoming text.
 */
package com.zaltazo.ikaraoke

data class KarLyricFrame(
    val current: String,
    val sungChars: Int,
    val upcoming: String
)
