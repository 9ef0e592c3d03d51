/*
 * Compile-time flags decide which mode keys are enabled; coerceModeKey lowercases a key and keeps
 * it only if it is enabled.
 */
package com.zaltazo.ikaraoke

object FeatureFlag {
    const val ENABLE_MIDI_KAR = true
    const val ENABLE_MP4 = false
    const val ENABLE_YOUTUBE = false

    val enabledModeKeys: List<String> = buildList {
        if (ENABLE_MIDI_KAR) add("kar")
    }

    fun coerceModeKey(key: String): String {
        val lower = key.lowercase()
        // Falls back to the first enabled key, or "kar" when none is enabled.
        return if (lower in enabledModeKeys) lower else enabledModeKeys.firstOrNull() ?: "kar"
    }
}
