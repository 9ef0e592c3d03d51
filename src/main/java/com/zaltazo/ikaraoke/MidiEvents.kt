package com.zaltazo.ikaraoke

import java.io.File

/**
 * Extracts the event timeline for a .kar/.mid file.
 */
@Suppress("BlockingMethodInNonBlockingContext")
fun midiEvents(sourceFile: File): KarEvents? = KarEvents.extract(sourceFile)
