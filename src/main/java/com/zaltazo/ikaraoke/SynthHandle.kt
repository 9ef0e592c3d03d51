package com.zaltazo.ikaraoke

import java.io.File

/**
 * Loads the given sound font into [KarSynth] and returns its handle.
 *
 * Returns 0L when the load fails.
 */
@Suppress("BlockingMethodInNonBlockingContext")
fun synthHandle(fontFile: File): Long = runCatching { KarSynth.ensureLoaded(fontFile.absolutePath) }.getOrDefault(0L)
