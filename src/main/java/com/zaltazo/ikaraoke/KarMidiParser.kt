package com.zaltazo.ikaraoke

import dev.atsushieno.ktmidi.Midi1CompoundMessage
import dev.atsushieno.ktmidi.Midi1Music
import dev.atsushieno.ktmidi.MidiMetaType
import dev.atsushieno.ktmidi.mergeTracks
import dev.atsushieno.ktmidi.read
import java.io.File

object KarMidiParser {
    fun parse(file: File): Result<KarMidiSongData> {
        return runCatching {
            val rawMusic = Midi1Music().also { music ->
                music.read(file.readBytes().asList())
            }
            // Merging into one track puts events from every track in time order, so only the first
            // merged track needs to be walked.
            val merged = rawMusic.mergeTracks()
            val track = merged.tracks.firstOrNull()
            val events = track?.events.orEmpty()
            val clock = MidiClock(rawMusic)
            val lyricTrackEvents = mutableListOf<RawLyric>()
            val textTrackEvents = mutableListOf<RawLyric>()
            events.forEach { event ->
                clock.advance(event.deltaTime)
                val msg = event.message as? Midi1CompoundMessage ?: return@forEach
                // This runs after advance, so a change carried by this message applies only from
                // the next delta onward.
                clock.onMessage(msg)
                // The mask maps the meta type to 0..255 whatever the sign of the stored value.
                when (msg.metaType.toInt() and 0xff) {
                    // Lyric meta event
                    MidiMetaType.LYRIC -> lyricTrackEvents.add(
                        RawLyric(clock.nowMs(), msg.extraData?.copyOfRange(msg.extraDataOffset, msg.extraDataOffset + msg.extraDataLength)?.toString(Charsets.ISO_8859_1) ?: "")
                    )
                    // Text meta event
                    MidiMetaType.TEXT -> textTrackEvents.add(
                        RawLyric(clock.nowMs(), msg.extraData?.copyOfRange(msg.extraDataOffset, msg.extraDataOffset + msg.extraDataLength)?.toString(Charsets.ISO_8859_1) ?: "")
                    )
                    else -> { }
                }
            }
            // Prefer lyric events (type 5) when present; use text events
            // only as fallback.
            val lyricEvents = if (lyricTrackEvents.isNotEmpty()) lyricTrackEvents else textTrackEvents

            // Lyric events are already in time order, which the gap and flush logic in buildLines
            // relies on.
            val lines = buildLines(lyricEvents)
            val syllables = lines.flatMap { it.syllables.asIterable() }
            // Title tags are read from text events even when lyric events supply the lines.
            val titleTags = textTrackEvents
                .map { it.raw.replace("\u0000", "").trim() }
                .filter { it.startsWith("@T") }
                .map { it.removePrefix("@T").trim() }
            KarMidiSongData(
                events = syllables,
                lines = lines,
                titleTags = titleTags,
            )
        }
    }

    private class RawLyric(val timeMs: Long, val raw: String)

    // Groups raw absolute-time syllable events into display lines.
    //
    // A new line starts when any of these are true:
    //   1. The char count already exceeds MAX_LINE_CHARS and the last event ends with a space
    //   2. The raw event carries /, \, \r, or \n at its boundary
    //   3. A significant time gap has elapsed (instrumental break)
    private fun buildLines(source: List<RawLyric>): List<KarLine> {
        val lines = mutableListOf<KarLine>()
        var cur = mutableListOf<KaraokeLyricEvent>()
        var curChars = 0

        fun flushLine() {
            // Drops lines with only blank text, so back-to-back break markers never produce empty
            // lines.
            if (cur.any { it.text.isNotBlank() }) {
                lines.add(KarLine(cur.first().timeMs, cur.toList()))
            }
            cur = mutableListOf()
            curChars = 0
        }

        source.forEach { ev ->
            val raw = ev.raw.replace("\u0000", "")
            // Tag events such as "@T..." are skipped whole, so they never start, end or time a
            // line.
            if (raw.startsWith("@")) return@forEach
            val leadBreak = raw.isNotEmpty() && raw.first().isBreakChar()
            val trimmedLead = raw.dropWhile { it.isBreakChar() }
            val trailBreak = trimmedLead.isNotEmpty() && trimmedLead.last().isBreakChar()
            // Inner slashes become spaces, and carriage returns and newlines are removed.
            val trimmed = trimmedLead.dropLastWhile { it.isBreakChar() }
                .filter { it != '\r' && it != '\n' }
                .replace('/', ' ')
                .replace('\\', ' ')

            // The gap is measured from the previous syllable's start: a syllable at 10,000 ms
            // followed by one at 12,600 ms starts a new line.
            val timeBreak = cur.lastOrNull()?.let { (ev.timeMs - it.timeMs) > LINE_GAP_MS } ?: false

            // Length-based break: once the line exceeds MAX_LINE_CHARS and the last
            // event ends with a space (meaning the next word starts fresh),
            // break here so lines end on complete words.
            val phraseBreak = curChars > MAX_LINE_CHARS &&
                cur.lastOrNull()?.text?.endsWith(" ") == true

            // A leading break flushes before this syllable, so the syllable opens the next line.
            if (leadBreak || timeBreak || phraseBreak) flushLine()
            // An event made only of break characters adds nothing but can still end a line.
            if (trimmed.isNotEmpty()) {
                cur.add(KaraokeLyricEvent(ev.timeMs, trimmed))
                curChars += trimmed.length
            }
            if (trailBreak) flushLine()
        }
        /**
         * Flushes the last line, which no break character or gap has closed.
         */
        flushLine()
        return lines
    }

    private fun Char.isBreakChar() = this == '/' || this == '\\' || this == '\r' || this == '\n'

    private const val MAX_LINE_CHARS = 36
    private const val LINE_GAP_MS = 2_500L
}
