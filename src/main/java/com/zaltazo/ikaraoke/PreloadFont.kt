/*
 * Loads a sound font into KarSynth ahead of use and ignores any failure.
 */
package com.zaltazo.ikaraoke

import java.io.File

fun preloadFont(font: File) {
    runCatching { KarSynth.ensureLoaded(font.absolutePath) }
}
