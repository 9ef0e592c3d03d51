/*
 * Reads a MIDI file into parallel arrays of event times in milliseconds and packed channel
 * messages. extract merges all tracks into one, advances MidiClock by each event's delta to get
 * times, and keeps only channel voice messages. Any failure is logged and yields null.
 */
package com.zaltazo.ikaraoke

import android.util.Log
import dev.atsushieno.ktmidi.Midi1CompoundMessage
import dev.atsushieno.ktmidi.Midi1Music
import dev.atsushieno.ktmidi.Midi1SimpleMessage
import dev.atsushieno.ktmidi.mergeTracks
import dev.atsushieno.ktmidi.read
import java.io.File

class KarEvents(
    val times: LongArray,
    val data: IntArray
) {
    val size: Int get() = times.size
    /**
     * Times are appended in play order, so the last one is the latest; 0 when there are no events.
     */
    val lastMs: Long get() = if (times.isEmpty()) 0L else times.last()

    companion object {
        fun extract(file: File): KarEvents? = runCatching {
            val music = Midi1Music()
            music.read(file.readBytes().asList())
            val flattened = music.mergeTracks()
            val track = flattened.tracks.firstOrNull()
            val events = track?.events ?: emptyList()
            val times = ArrayList<Long>(events.size)
            val data = ArrayList<Int>(events.size)
            val clock = MidiClock(music)
            events.forEach { event ->
                clock.advance(event.deltaTime)
                (event.message as? Midi1CompoundMessage)?.let { clock.onMessage(it) }
                // Compound messages only update the clock and are never stored.
                val msg = event.message as? Midi1SimpleMessage ?: return@forEach
                // High nibbles 0x80 to 0xE0 are channel messages; 0xF0 system messages are
                // skipped.
                if (msg.statusCode.toInt() and 0xF0 in 0x80..0xE0) {
                    val status = (msg.statusCode.toInt() and 0xF0) or (msg.channel.toInt() and 0xF)
                    // Both lists grow together, so index i describes one event.
                    times.add(clock.nowMs())
                    // Packed as status|channel in bits 0-7, msb in bits 8-14, lsb in bits 16-22
                    data.add(status or ((msg.msb.toInt() and 0x7F) shl 8) or ((msg.lsb.toInt() and 0x7F) shl 16))
                }
            }
            KarEvents(times.toLongArray(), data.toIntArray())
        }.onFailure {
            Log.w("KarSynth", "Could not read MIDI events", it)
        }.getOrNull()
    }
}
