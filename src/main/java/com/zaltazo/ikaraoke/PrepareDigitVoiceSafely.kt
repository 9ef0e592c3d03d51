package com.zaltazo.ikaraoke

import android.content.Context

/**
 * Prepares DigitVoice, discarding any exception it throws so the caller continues either way.
 */
internal fun prepareDigitVoiceSafely(context: Context) {
    runCatching { DigitVoice.prepare(context) }
}
