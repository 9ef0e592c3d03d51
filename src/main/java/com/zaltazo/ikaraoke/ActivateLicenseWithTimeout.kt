/*
 * Runs license verification on the IO dispatcher under a 25-second limit and reports the outcome
 * over a Flutter method channel. On success it switches the settings to server mode, clears both
 * trial timestamps, hands them to normalizeAndPersist with onSettingsSaved, then replies with a
 * title and message map. Timeouts, thrown errors and failed results all become channel errors.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun activateLicenseWithTimeout(
    context: Context,
    settings: AdminSettings,
    key: String,
    result: MethodChannel.Result,
    onSettingsSaved: (AdminSettings) -> Unit
) {
    // A thrown error is reported the same way as a timeout.
    val activation = try {
        // The limit is in milliseconds; when it elapses the block is cancelled and null is
        // returned instead of a Result.
        withTimeoutOrNull(25_000) {
            withContext(Dispatchers.IO) { verifyLicenseKey(context, settings, key) }
        }
    } catch (_: Throwable) {
        null
    }

    // Null means timeout or exception; a failed Result returned by verifyLicenseKey is not null and
    // reaches onFailure as ACTIVATION_FAILED.
    if (activation == null) {
        result.error("ACTIVATION_TIMEOUT", "Request timed out. Check your internet connection and try again.", null)
        return
    }

    // onSuccess and onFailure are exclusive on a Result, so exactly one reply is sent here.
    activation
        .onSuccess { license ->
            normalizeAndPersist(
                onSettingsSaved,
                context,
                settings.copy(
                    licenseKey = license.licenseKey,
                    licenseUuid = license.licenseUuid,
                    licenseCertificate = license.certificate,
                    licenseMode = "Server",
                    trialStartedAtMs = 0L,
                    trialExpiresAtMs = 0L
                )
            )
            result.success(mapOf("title" to "Activation Success", "message" to "License activated: ${license.licenseUuid}"))
        }
        .onFailure { error ->
            result.error("ACTIVATION_FAILED", error.message ?: "License activation failed.", null)
        }
}
