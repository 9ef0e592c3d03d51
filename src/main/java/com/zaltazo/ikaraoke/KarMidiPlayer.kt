/*
 * Picks the current line, its sung-character count and the next line for a karaoke display at a
 * playback position.
 */
package com.zaltazo.ikaraoke

private val WHITESPACE = Regex("\\s+")

internal fun String.normalizeSpaces(): String = WHITESPACE.replace(this, " ").trim()

fun karLyricFrame(lines: List<KarLine>, positionMs: Long): KarLyricFrame {
    if (lines.isEmpty()) return KarLyricFrame("", 0, "")
    val idx = lines.indexOfLast { it.startMs <= positionMs }.takeIf { it >= 0 }
        ?: return KarLyricFrame("", 0, lines.first().text)
    val line = lines[idx]
    // Counts sung syllable characters after collapsing whitespace runs and trimming the start,
    // capped at the line's text length.
    val sungChars = line.syllables
        .filter { it.timeMs <= positionMs }
        .joinToString("") { it.text }
        .replace(WHITESPACE, " ")
        .trimStart()
        .length
        .coerceAtMost(line.text.length)
    return KarLyricFrame(
        current = line.text,
        sungChars = sungChars,
        upcoming = lines.getOrNull(idx + 1)?.text.orEmpty(),
    )
}
