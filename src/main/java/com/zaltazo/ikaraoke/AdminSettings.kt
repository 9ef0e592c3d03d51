/*
 * Holds the app's admin configuration as one immutable value: PIN and licence and trial data, coin
 * rates, the random-score range, kiosk and lock flags, karaoke display options and mixer levels.
 * Every field has a default, so AdminSettings() alone gives a complete configuration. A change is
 * made by building a new instance with copy rather than by mutation.
 */
package com.zaltazo.ikaraoke

/**
 * The data class derives equals, hashCode, componentN and copy from these fields in declaration
 * order. Reordering or inserting fields shifts which value each position of the Java copy sets.
 */
data class AdminSettings(
    val adminPassword: String = "1234",
    val productionMode: String = "mp4",
    val licenseKey: String = "",
    val licenseUuid: String = "",
    val licenseMode: String = "Local",
    val licenseCertificate: String = "",
    val trialStartedAtMs: Long = 0L,
    val trialExpiresAtMs: Long = 0L,
    val trialUsed: Boolean = false,
    val apiBaseUrl: String = "",
    val updateUrl: String = "",
    val customSelectVideoPath: String = "",
    val customScoreVideoPath: String = "",
    val incomePulseTotal: Long = 0L,
    val coinOperated: Boolean = true,
    val rateCoinPulse: Int = 5,
    val rateSongsPerCoin: Int = 2,
    val useRandomScore: Boolean = false,
    val randomScoreMin: Int = 90,
    val randomScoreMax: Int = 100,
    val appLocked: Boolean = false,
    val maintenanceMode: Boolean = false,
    val kioskEnforce: Boolean = false,
    val reopenOnHome: Boolean = true,
    val lockTaskEnabled: Boolean = false,
    val externalActivityAllowUntilMs: Long = 0L,
    val karLyricColor: Int = 0xFFFFFFFF.toInt(),
    val karHighlightColor: Int = 0xFFFF7A1A.toInt(),
    val karTitleColor: Int = 0xFFFFFFFF.toInt(),
    val karSingerColor: Int = 0xFFFFB347.toInt(),
    val karCardSeconds: Int = 4,
    val karLeadSeconds: Int = 5,
    val karCountdown: Boolean = true,
    val karCountdownPos: Int = 0,
    val karTempoEnabled: Boolean = false,
    val karSongbookCard: Boolean = false,
    val karScoreColor: Int = 0xFFFFFFFF.toInt(),
    val scoreSeconds: Int = 10,
    val soundFont: String = "",
    val karLayout: Int = 1,
    val karLineLength: Int = 1,
    val karHoldMs: Int = 1200,
    val karReadAhead: Boolean = true,
    val karTextSize: Int = 1,
    val karOutline: Int = 1,
    val keypadVoice: Boolean = true,
    val showInsertCoin: Boolean = true,
    val remoteEnabled: Boolean = false,
    val karFont: String = "riffic",
    val mixEnabled: Boolean = false,
    val mixGain: Int = 0,
    val mixBass: Int = 0,
    val mixMid: Int = 0,
    val mixTreble: Int = 0,
    val mixInstruments: String = "",
    val mixReverb: Int = 0,
    val screenMode: String = "",
) {
    // @JvmStatic exposes copy as a static method for Java. Java cannot use Kotlin default
    // arguments, so the generated copy would need every field. The vararg array goes unchanged to
    // maskedCopy.
    companion object {
        /**
         * The Java form of copy(): the values in field order, then the masks, in which a set bit
         * keeps the current value of that field. Fields past the last value are kept.
         */
        @JvmStatic
        fun copy(settings: AdminSettings, vararg values: Any?): AdminSettings = maskedCopy(settings, values)
    }
}
