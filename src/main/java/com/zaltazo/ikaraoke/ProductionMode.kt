package com.zaltazo.ikaraoke

enum class ProductionMode(val storageKey: String, val label: String, val serverMediaType: String) {
    Mp4("mp4", "MP4", "mp4"),
    Kar("kar", "KAR / MIDI", "kar"),
    YouTube("youtube", "YouTube", "youtube");

    companion object {
        fun fromStorageKey(value: String): ProductionMode {
            // Stored keys are passed through the feature flags before lookup; unknown keys fall back to KAR.
            val stored = FeatureFlag.coerceModeKey(value)
            // The match ignores case, so a stored "MP4" still resolves to Mp4; the first matching
            // entry wins.
            return entries.firstOrNull { it.storageKey.equals(stored, ignoreCase = true) } ?: Kar
        }
    }
}
