package com.zaltazo.ikaraoke

import dev.atsushieno.ktmidi.Midi1CompoundMessage
import dev.atsushieno.ktmidi.Midi1Music
import dev.atsushieno.ktmidi.MidiMetaType

/** Tracks playback position in milliseconds from elapsed ticks, following the
 *  song's set-tempo meta events. */
internal class MidiClock(private val music: Midi1Music) {
    private var tick = 0
    private var ms = 0.0
    private val ticksPerQuarter = music.deltaTimeSpec
    /**
     * 500000 µs per quarter note (120 bpm) is the MIDI default until a set-tempo event arrives.
     */
    private var tempoUs = 500_000.0
    fun advance(deltaTicks: Int) {
        tick += deltaTicks
        // With 480 ticks per quarter at 500000 µs, 480 ticks add 500 ms.
        if (ticksPerQuarter > 0) ms += deltaTicks * tempoUs / 1000 / ticksPerQuarter
    }
    fun onMessage(message: Midi1CompoundMessage) {
        // Set-tempo data is three big-endian bytes of µs per quarter; a zero value is ignored.
        if (message.metaType.toInt() and 0xFF == MidiMetaType.TEMPO && message.extraDataLength >= 3) {
            val data = message.extraData ?: return; val offset = message.extraDataOffset
            val tempo = ((data[offset].toInt() and 0xFF) shl 16) or ((data[offset+1].toInt() and 0xFF) shl 8) or (data[offset+2].toInt() and 0xFF)
            if (tempo > 0) tempoUs = tempo.toDouble()
        }
    }
    /** Current position in ms; uses the library's tempo map when the time division
     *  is not ticks per quarter note. */
    fun nowMs(): Long = if (ticksPerQuarter > 0) ms.toLong() else music.getTimePositionInMillisecondsForTick(tick).toLong()
}
