/*
 * Scales a standard MIDI file's tempo by rewriting the 3-byte set-tempo meta events, so the song
 * plays faster or slower while every delta-time stays the same. doScale checks the header, then
 * walks each MTrk chunk through scaleTrack, which copies events byte for byte and rewrites only
 * tempo values. If no track sets a tempo at tick 0, a scaled default tempo is put in front of the
 * first track. Chunk lengths are then rewritten from the new track sizes. scale hides every
 * failure, so malformed input or an out-of-range pct yields null.
 */
package com.zaltazo.ikaraoke

import java.io.ByteArrayOutputStream

/** Rewrites a standard MIDI file's set-tempo meta events by [pct]%, inserting a scaled
 *  default tempo when no track sets one at tick 0. Only tempo values change, not tick
 *  delta-times. */
internal object MidiTempo {
    /**
     * The standard MIDI default of 500,000 µs per quarter note, which applies when a file sets no
     * tempo.
     */
    private const val DEFAULT_TEMPO_US = 500_000L

    fun scale(src: ByteArray, pct: Int): ByteArray? = runCatching { doScale(src, pct) }.getOrNull()

    private fun be16(b: ByteArray, p: Int) = ((b[p].toInt() and 0xFF) shl 8) or (b[p + 1].toInt() and 0xFF)
    private fun be32(b: ByteArray, p: Int) = (be16(b, p) shl 16) or be16(b, p + 2)
    /**
     * Microseconds per quarter go down as pct goes up: 500,000 at 200 gives 250,000, and at 50
     * gives 1,000,000. The result is clamped to what three bytes can hold.
     */
    private fun newTempo(old: Long, pct: Int) = (old * 100 / pct).coerceIn(1L, 0xFFFFFFL)

    private fun doScale(src: ByteArray, pct: Int): ByteArray {
        require(pct in 25..400)
        require(src.size >= 14 && String(src, 0, 4, Charsets.ISO_8859_1) == "MThd")
        // The header chunk's 8-byte prefix plus its declared length, usually 6, so track chunks
        // start at byte 14.
        val hdrLen = 8 + be32(src, 4)
        require(be16(src, 12) and 0x8000 == 0) // SMPTE time division not supported
        val tracks = ArrayList<ByteArray>()
        var sawTempo = false
        var pos = hdrLen
        // A trailing run of fewer than 8 bytes cannot hold a chunk header, so it is dropped.
        while (pos + 8 <= src.size) {
            require(String(src, pos, 4, Charsets.ISO_8859_1) == "MTrk")
            // A chunk whose declared length runs past the file is cut off at the end of the
            // buffer.
            val end = minOf(pos + 8 + be32(src, pos + 4), src.size)
            val (track, hadTempo) = scaleTrack(src, pos + 8, end, pct)
            tracks.add(track)
            if (hadTempo) sawTempo = true
            pos = end
        }
        // no track sets a tempo at tick 0: put the scaled default tempo at the start of the first track
        if (!sawTempo && tracks.isNotEmpty()) {
            tracks[0] = tempoEvent(0, newTempo(DEFAULT_TEMPO_US, pct)) + tracks[0]
        }
        val out = ByteArrayOutputStream(src.size + 16)
        out.write(src, 0, hdrLen)
        for (track in tracks) {
            out.write("MTrk".toByteArray(Charsets.ISO_8859_1))
            // Writes the new chunk length as a big-endian 32-bit value; each write keeps only the
            // low 8 bits.
            out.write(track.size ushr 24); out.write(track.size ushr 16)
            out.write(track.size ushr 8); out.write(track.size)
            out.write(track)
        }
        return out.toByteArray()
    }

    /**
     * The delta is written as a single byte, so it is a valid delta-time only below 128; the only
     * call passes 0.
     */
    private fun tempoEvent(delta: Int, us: Long) =
        byteArrayOf(delta.toByte(), 0xFF.toByte(), 0x51, 0x03, (us shr 16).toByte(), (us shr 8).toByte(), us.toByte())

    private fun scaleTrack(b: ByteArray, start: Int, end: Int, pct: Int): Pair<ByteArray, Boolean> {
        val out = ByteArrayOutputStream(end - start + 8)
        var pos = start; var running = 0; var hadTempo = false; var firstDelta = 0L

        fun readVlq(): Long { var v = 0L; do { val bt = b[pos++].toLong(); v = (v shl 7) or (bt and 0x7F) } while (bt and 0x80L != 0L); return v }
        while (pos < end) {
            val dStart = pos; val dt = readVlq(); out.write(b, dStart, pos - dStart)
            // firstDelta stays 0 only while every delta so far is 0, so it marks events at tick 0.
            if (firstDelta == 0L) firstDelta += dt
            var st = b[pos].toInt() and 0xFF
            // system and meta events don't change the running status
            if (st < 0x80) st = running else { if (st < 0xF0) running = st; out.write(b[pos++].toInt() and 0xFF) }
            when {
                st == 0xFF -> {
                    val type = b[pos++].toInt() and 0xFF
                    out.write(type)
                    val lStart = pos; val len = readVlq().toInt()
                    if (type == 0x51 && len == 3) {
                        val new = newTempo(((b[pos].toLong() and 0xFF) shl 16) or ((b[pos + 1].toLong() and 0xFF) shl 8) or
                            (b[pos + 2].toLong() and 0xFF), pct)
                        out.write(3); out.write((new shr 16).toInt()); out.write((new shr 8).toInt()); out.write(new.toInt())
                        if (firstDelta == 0L) hadTempo = true
                    } else { out.write(b, lStart, pos - lStart); out.write(b, pos, len) }
                    pos += len
                }
                st == 0xF0 || st == 0xF7 -> { val lStart = pos; val len = readVlq().toInt(); out.write(b, lStart, pos - lStart); out.write(b, pos, len); pos += len }
                else -> { val n = if (st and 0xF0 == 0xC0 || st and 0xF0 == 0xD0) 1 else 2; out.write(b, pos, n); pos += n }
            }
        }
        return out.toByteArray() to hadTempo
    }
}
