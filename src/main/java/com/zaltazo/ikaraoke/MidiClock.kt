package com.zaltazo.ikaraoke

import dev.atsushieno.ktmidi.Midi1CompoundMessage
import dev.atsushieno.ktmidi.Midi1Music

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
        if (message.metaType.toInt() and 0xFF == 0x51 && message.extraDataLength >= 3) {
            val d = message.extraData ?: return; val o = message.extraDataOffset
            val u = ((d[o].toInt() and 0xFF) shl 16) or ((d[o+1].toInt() and 0xFF) shl 8) or (d[o+2].toInt() and 0xFF)
            if (u > 0) tempoUs = u.toDouble()
        }
    }
    /** Current position in ms; uses the library's tempo map when the time division
     *  is not ticks per quarter note. */
    fun nowMs(): Long = if (ticksPerQuarter > 0) ms.toLong() else music.getTimePositionInMillisecondsForTick(tick).toLong()
}
