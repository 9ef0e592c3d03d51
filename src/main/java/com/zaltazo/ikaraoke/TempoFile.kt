package com.zaltazo.ikaraoke

import android.content.Context
import java.io.File

/**
 * Writes a playable MIDI file at the requested tempo percentage. At 100 the original
 * file is returned untouched (no copy). At any other percentage the file is scaled by
 * [MidiTempo.scale] into the app cache dir. Earlier scaled files are deleted first so
 * the cache does not accumulate stale MIDIs. Returns null when scaling fails.
 */
@Suppress("BlockingMethodInNonBlockingContext")
fun tempoFile(pct: Int, sourceFile: File, context: Context): File? {
    if (pct == 100) return sourceFile
    val scaled = MidiTempo.scale(sourceFile.readBytes(), pct) ?: return null
    // Old tempo files are deleted only after scaling succeeds, so a failed scale leaves them in
    // place.
    context.cacheDir.listFiles { file -> file.isTempoFile() }?.forEach { it.delete() }
    // The nanoTime suffix gives each scaled file a new path.
    val tempoFile = File(context.cacheDir, "kar_tempo_${System.nanoTime()}.mid")
    tempoFile.writeBytes(scaled)
    return tempoFile
}

private fun File.isTempoFile(): Boolean = name.startsWith("kar_tempo_")
