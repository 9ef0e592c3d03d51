/*
 * Keeps the admin and kiosk settings in one private SharedPreferences file, reading them all into
 * an AdminSettings value and writing that whole value back. load supplies a default for each key
 * never written and checks only the password and the production mode. save writes each field that
 * load reads in a single edit. Callers change settings by loading, changing and saving the full
 * value, so a field added to AdminSettings needs a key constant here and a line in both methods,
 * or it is dropped on save or never read back.
 */
package com.zaltazo.ikaraoke

import android.content.Context

/**
 * Holds no state of its own: every call opens the preference file by name, so load and save always
 * work on the same store.
 */
object KioskPrefs {
    /**
     * Renaming this file name or any key below makes existing installs read defaults, because
     * their stored values stay under the old names.
     */
    private const val FILE_NAME = "ikaraoke_admin"
    private const val KEY_ADMIN_PASSWORD = "admin_password"
    private const val KEY_PRODUCTION_MODE = "production_mode"
    private const val KEY_LICENSE_KEY = "license_key"
    private const val KEY_LICENSE_UUID = "license_uuid"
    private const val KEY_LICENSE_MODE = "license_mode"
    private const val KEY_LICENSE_CERTIFICATE = "license_certificate"
    /**
     * Trial times are read and written as Long millisecond values, and load returns 0 for each
     * when none has been written.
     */
    private const val KEY_TRIAL_STARTED_AT_MS = "trial_started_at_ms"
    private const val KEY_TRIAL_EXPIRES_AT_MS = "trial_expires_at_ms"
    private const val KEY_TRIAL_USED = "trial_used"
    private const val KEY_API_BASE_URL = "api_base_url"
    private const val KEY_UPDATE_URL = "update_url"
    private const val KEY_CUSTOM_SELECT_VIDEO_PATH = "custom_select_video_path"
    private const val KEY_CUSTOM_SCORE_VIDEO_PATH = "custom_score_video_path"
    /**
     * The income total is read and written as a Long and starts at 0 on a fresh file.
     */
    private const val KEY_INCOME_PULSE_TOTAL = "income_pulse_total"
    private const val KEY_COIN_OPERATED = "coin_operated"
    /**
     * load defaults these two Int values to 5 and 2 when they are unset.
     */
    private const val KEY_RATE_COIN_PULSE = "rate_coin_pulse"
    private const val KEY_RATE_SONGS_PER_COIN = "rate_songs_per_coin"
    private const val KEY_USE_RANDOM_SCORE = "use_random_score"
    /**
     * The pair defaults to 90 and 100; stored values are returned exactly as written, with no
     * range applied to either.
     */
    private const val KEY_RANDOM_SCORE_MIN = "random_score_min"
    private const val KEY_RANDOM_SCORE_MAX = "random_score_max"
    private const val KEY_APP_LOCKED = "app_locked"
    private const val KEY_MAINTENANCE_MODE = "maintenance_mode"
    private const val KEY_KIOSK_ENFORCE = "kiosk_enforce"
    private const val KEY_REOPEN_ON_HOME = "reopen_on_home"
    private const val KEY_LOCK_TASK_ENABLED = "lock_task_enabled"
    /**
     * Read and written as a Long millisecond value, 0 when unset.
     */
    private const val KEY_EXTERNAL_ACTIVITY_ALLOW_UNTIL_MS = "external_activity_allow_until_ms"
    /**
     * Colour keys hold packed ARGB Ints. The defaults are either android.graphics.Color.WHITE or
     * hex literals such as 0xFFFF7A1A; those literals exceed Int.MAX_VALUE, so Kotlin types them
     * as Long, and toInt() turns them back into the same bit pattern as an Int.
     */
    private const val KEY_KAR_LYRIC_COLOR = "kar_lyric_color"
    private const val KEY_KAR_HIGHLIGHT_COLOR = "kar_highlight_color"
    private const val KEY_KAR_TITLE_COLOR = "kar_title_color"
    private const val KEY_KAR_SINGER_COLOR = "kar_singer_color"
    private const val KEY_KAR_CARD_SECONDS = "kar_card_seconds"
    private const val KEY_KAR_LEAD_SECONDS = "kar_lead_seconds"
    private const val KEY_KAR_COUNTDOWN = "kar_countdown"
    private const val KEY_KAR_COUNTDOWN_POS = "kar_countdown_pos"

    private const val KEY_KAR_TEMPO_ENABLED = "kar_tempo_enabled"
    private const val KEY_KAR_SONGBOOK_CARD = "kar_songbook_card"
    private const val KEY_KAR_SCORE_COLOR = "kar_score_color"
    private const val KEY_SCORE_SECONDS = "score_seconds"
    private const val KEY_SOUND_FONT = "sound_font"
    private const val KEY_KAR_LAYOUT = "kar_layout"
    private const val KEY_KAR_LINE_LENGTH = "kar_line_length"
    private const val KEY_KAR_HOLD_MS = "kar_hold_ms"
    private const val KEY_KAR_READ_AHEAD = "kar_read_ahead"
    private const val KEY_KAR_TEXT_SIZE = "kar_text_size"
    private const val KEY_KAR_OUTLINE = "kar_outline"
    private const val KEY_KEYPAD_VOICE = "keypad_voice"
    private const val KEY_SHOW_INSERT_COIN = "show_insert_coin"
    private const val KEY_REMOTE_ENABLED = "remote_enabled"
    private const val KEY_KAR_FONT = "kar_font"
    private const val KEY_MIX_ENABLED = "mix_enabled"
    private const val KEY_MIX_GAIN = "mix_gain"
    private const val KEY_MIX_BASS = "mix_bass"
    private const val KEY_MIX_MID = "mix_mid"
    private const val KEY_MIX_TREBLE = "mix_treble"
    private const val KEY_MIX_INSTRUMENTS = "mix_instruments"
    private const val KEY_MIX_REVERB = "mix_reverb"
    private const val KEY_SCREEN_MODE = "screen_mode"

    /**
     * Used both as the getString default and as the fallback when getString returns null, so
     * apiBaseUrl is never null.
     */
    private const val DEFAULT_API_BASE_URL = "https://api.example"

    /**
     * Builds an AdminSettings from the file, taking the given default for any key not yet written.
     * A key that holds a value of another type makes the matching getInt, getLong or getBoolean
     * throw ClassCastException.
     */
    fun load(context: Context): AdminSettings {
        // MODE_PRIVATE limits the file to this app; save opens the same name with the same mode.
        val prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        // getString is declared nullable, so each string read pairs its default with an elvis
        // fallback; the password is checked again below.
        val password = prefs.getString(KEY_ADMIN_PASSWORD, "1234") ?: "1234"
        // adminPassword keeps the stored value only when it has 4 to 8 characters and all are
        // digits. For example, "12345" passes, while "123" (too short) and "12a4" (a letter) both
        // fall back to the default. Char.isDigit also accepts non-ASCII Unicode decimal digits.
        // productionMode is passed through FeatureFlag.coerceModeKey before use, and every other
        // field is taken as stored.
        return AdminSettings(
            adminPassword = password.takeIf { it.length in 4..8 && it.all(Char::isDigit) } ?: "1234",
            productionMode = FeatureFlag.coerceModeKey(prefs.getString(KEY_PRODUCTION_MODE, "mp4") ?: "mp4"),
            licenseKey = prefs.getString(KEY_LICENSE_KEY, "") ?: "",
            licenseUuid = prefs.getString(KEY_LICENSE_UUID, "") ?: "",
            licenseMode = prefs.getString(KEY_LICENSE_MODE, "Local") ?: "Local",
            licenseCertificate = prefs.getString(KEY_LICENSE_CERTIFICATE, "") ?: "",
            trialStartedAtMs = prefs.getLong(KEY_TRIAL_STARTED_AT_MS, 0L),
            trialExpiresAtMs = prefs.getLong(KEY_TRIAL_EXPIRES_AT_MS, 0L),
            trialUsed = prefs.getBoolean(KEY_TRIAL_USED, false),
            apiBaseUrl = prefs.getString(KEY_API_BASE_URL, DEFAULT_API_BASE_URL) ?: DEFAULT_API_BASE_URL,
            updateUrl = prefs.getString(KEY_UPDATE_URL, "") ?: "",
            customSelectVideoPath = prefs.getString(KEY_CUSTOM_SELECT_VIDEO_PATH, "") ?: "",
            customScoreVideoPath = prefs.getString(KEY_CUSTOM_SCORE_VIDEO_PATH, "") ?: "",
            incomePulseTotal = prefs.getLong(KEY_INCOME_PULSE_TOTAL, 0L),
            coinOperated = prefs.getBoolean(KEY_COIN_OPERATED, true),
            rateCoinPulse = prefs.getInt(KEY_RATE_COIN_PULSE, 5),
            rateSongsPerCoin = prefs.getInt(KEY_RATE_SONGS_PER_COIN, 2),
            useRandomScore = prefs.getBoolean(KEY_USE_RANDOM_SCORE, false),
            randomScoreMin = prefs.getInt(KEY_RANDOM_SCORE_MIN, 90),
            randomScoreMax = prefs.getInt(KEY_RANDOM_SCORE_MAX, 100),
            appLocked = prefs.getBoolean(KEY_APP_LOCKED, false),
            maintenanceMode = prefs.getBoolean(KEY_MAINTENANCE_MODE, false),
            kioskEnforce = prefs.getBoolean(KEY_KIOSK_ENFORCE, false),
            reopenOnHome = prefs.getBoolean(KEY_REOPEN_ON_HOME, true),
            lockTaskEnabled = prefs.getBoolean(KEY_LOCK_TASK_ENABLED, false),
            externalActivityAllowUntilMs = prefs.getLong(KEY_EXTERNAL_ACTIVITY_ALLOW_UNTIL_MS, 0L),
            karLyricColor = prefs.getInt(KEY_KAR_LYRIC_COLOR, android.graphics.Color.WHITE),
            karHighlightColor = prefs.getInt(KEY_KAR_HIGHLIGHT_COLOR, 0xFFFF7A1A.toInt()),
            karTitleColor = prefs.getInt(KEY_KAR_TITLE_COLOR, android.graphics.Color.WHITE),
            karSingerColor = prefs.getInt(KEY_KAR_SINGER_COLOR, 0xFFFFB347.toInt()),
            karCardSeconds = prefs.getInt(KEY_KAR_CARD_SECONDS, 4),
            karLeadSeconds = prefs.getInt(KEY_KAR_LEAD_SECONDS, 5),
            karCountdown = prefs.getBoolean(KEY_KAR_COUNTDOWN, true),
            karCountdownPos = prefs.getInt(KEY_KAR_COUNTDOWN_POS, 0),
            karTempoEnabled = prefs.getBoolean(KEY_KAR_TEMPO_ENABLED, false),
            karSongbookCard = prefs.getBoolean(KEY_KAR_SONGBOOK_CARD, false),
            karScoreColor = prefs.getInt(KEY_KAR_SCORE_COLOR, android.graphics.Color.WHITE),
            scoreSeconds = prefs.getInt(KEY_SCORE_SECONDS, 10),
            soundFont = prefs.getString(KEY_SOUND_FONT, "") ?: "",
            karLayout = prefs.getInt(KEY_KAR_LAYOUT, 1),
            karLineLength = prefs.getInt(KEY_KAR_LINE_LENGTH, 1),
            karHoldMs = prefs.getInt(KEY_KAR_HOLD_MS, 1200),
            karReadAhead = prefs.getBoolean(KEY_KAR_READ_AHEAD, true),
            karTextSize = prefs.getInt(KEY_KAR_TEXT_SIZE, 1),
            karOutline = prefs.getInt(KEY_KAR_OUTLINE, 1),
            keypadVoice = prefs.getBoolean(KEY_KEYPAD_VOICE, true),
            showInsertCoin = prefs.getBoolean(KEY_SHOW_INSERT_COIN, true),
            remoteEnabled = prefs.getBoolean(KEY_REMOTE_ENABLED, false),
            karFont = prefs.getString(KEY_KAR_FONT, "riffic") ?: "riffic",
            mixEnabled = prefs.getBoolean(KEY_MIX_ENABLED, false),
            mixGain = prefs.getInt(KEY_MIX_GAIN, 0),
            mixBass = prefs.getInt(KEY_MIX_BASS, 0),
            mixMid = prefs.getInt(KEY_MIX_MID, 0),
            mixTreble = prefs.getInt(KEY_MIX_TREBLE, 0),
            mixInstruments = prefs.getString(KEY_MIX_INSTRUMENTS, "") ?: "",
            mixReverb = prefs.getInt(KEY_MIX_REVERB, 0),
            screenMode = prefs.getString(KEY_SCREEN_MODE, "") ?: ""
        )
    }

    /**
     * Puts every field of settings into one editor and ends with apply(). That call updates the
     * in-memory preferences at once and writes to disk in the background, so a later load in this
     * process sees the new values before the disk write finishes. Nothing is validated here: a
     * password that fails the load check is stored as given and replaced by the default on the
     * next load.
     */
    fun save(context: Context, settings: AdminSettings) {
        // Long fields go through putLong and Int fields through putInt, matching the getters in
        // load; changing one side without the other would make the read throw ClassCastException.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_ADMIN_PASSWORD, settings.adminPassword)
            .putString(KEY_PRODUCTION_MODE, settings.productionMode)
            .putString(KEY_LICENSE_KEY, settings.licenseKey)
            .putString(KEY_LICENSE_UUID, settings.licenseUuid)
            .putString(KEY_LICENSE_MODE, settings.licenseMode)
            .putString(KEY_LICENSE_CERTIFICATE, settings.licenseCertificate)
            .putLong(KEY_TRIAL_STARTED_AT_MS, settings.trialStartedAtMs)
            .putLong(KEY_TRIAL_EXPIRES_AT_MS, settings.trialExpiresAtMs)
            .putBoolean(KEY_TRIAL_USED, settings.trialUsed)
            .putString(KEY_API_BASE_URL, settings.apiBaseUrl)
            .putString(KEY_UPDATE_URL, settings.updateUrl)
            .putString(KEY_CUSTOM_SELECT_VIDEO_PATH, settings.customSelectVideoPath)
            .putString(KEY_CUSTOM_SCORE_VIDEO_PATH, settings.customScoreVideoPath)
            .putLong(KEY_INCOME_PULSE_TOTAL, settings.incomePulseTotal)
            .putBoolean(KEY_COIN_OPERATED, settings.coinOperated)
            .putInt(KEY_RATE_COIN_PULSE, settings.rateCoinPulse)
            .putInt(KEY_RATE_SONGS_PER_COIN, settings.rateSongsPerCoin)
            .putBoolean(KEY_USE_RANDOM_SCORE, settings.useRandomScore)
            .putInt(KEY_RANDOM_SCORE_MIN, settings.randomScoreMin)
            .putInt(KEY_RANDOM_SCORE_MAX, settings.randomScoreMax)
            .putBoolean(KEY_APP_LOCKED, settings.appLocked)
            .putBoolean(KEY_MAINTENANCE_MODE, settings.maintenanceMode)
            .putBoolean(KEY_KIOSK_ENFORCE, settings.kioskEnforce)
            .putBoolean(KEY_REOPEN_ON_HOME, settings.reopenOnHome)
            .putBoolean(KEY_LOCK_TASK_ENABLED, settings.lockTaskEnabled)
            .putLong(KEY_EXTERNAL_ACTIVITY_ALLOW_UNTIL_MS, settings.externalActivityAllowUntilMs)
            .putInt(KEY_KAR_LYRIC_COLOR, settings.karLyricColor)
            .putInt(KEY_KAR_HIGHLIGHT_COLOR, settings.karHighlightColor)
            .putInt(KEY_KAR_TITLE_COLOR, settings.karTitleColor)
            .putInt(KEY_KAR_SINGER_COLOR, settings.karSingerColor)
            .putInt(KEY_KAR_CARD_SECONDS, settings.karCardSeconds)
            .putInt(KEY_KAR_LEAD_SECONDS, settings.karLeadSeconds)
            .putBoolean(KEY_KAR_COUNTDOWN, settings.karCountdown)
            .putInt(KEY_KAR_COUNTDOWN_POS, settings.karCountdownPos)
            .putBoolean(KEY_KAR_TEMPO_ENABLED, settings.karTempoEnabled)
            .putBoolean(KEY_KAR_SONGBOOK_CARD, settings.karSongbookCard)
            .putInt(KEY_KAR_SCORE_COLOR, settings.karScoreColor)
            .putInt(KEY_SCORE_SECONDS, settings.scoreSeconds)
            .putString(KEY_SOUND_FONT, settings.soundFont)
            .putInt(KEY_KAR_LAYOUT, settings.karLayout)
            .putInt(KEY_KAR_LINE_LENGTH, settings.karLineLength)
            .putInt(KEY_KAR_HOLD_MS, settings.karHoldMs)
            .putBoolean(KEY_KAR_READ_AHEAD, settings.karReadAhead)
            .putInt(KEY_KAR_TEXT_SIZE, settings.karTextSize)
            .putInt(KEY_KAR_OUTLINE, settings.karOutline)
            .putBoolean(KEY_KEYPAD_VOICE, settings.keypadVoice)
            .putBoolean(KEY_SHOW_INSERT_COIN, settings.showInsertCoin)
            .putBoolean(KEY_REMOTE_ENABLED, settings.remoteEnabled)
            .putString(KEY_KAR_FONT, settings.karFont)
            .putBoolean(KEY_MIX_ENABLED, settings.mixEnabled)
            .putInt(KEY_MIX_GAIN, settings.mixGain)
            .putInt(KEY_MIX_BASS, settings.mixBass)
            .putInt(KEY_MIX_MID, settings.mixMid)
            .putInt(KEY_MIX_TREBLE, settings.mixTreble)
            .putString(KEY_MIX_INSTRUMENTS, settings.mixInstruments)
            .putInt(KEY_MIX_REVERB, settings.mixReverb)
            .putString(KEY_SCREEN_MODE, settings.screenMode)
            .apply()
    }
}
