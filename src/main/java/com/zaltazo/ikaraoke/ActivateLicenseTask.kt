/*
 * Answers a Flutter method-channel activation call by waiting up to 25 seconds for the IO-bound
 * login activation. On success it persists settings switched to server mode with the returned key,
 * UUID and certificate, then replies with a title and message map. Timeouts and thrown errors
 * reply ACTIVATION_TIMEOUT, and a failed Result replies ACTIVATION_FAILED.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.withTimeoutOrNull

suspend fun activateLicenseTask(
    context: Context,
    settings: AdminSettings,
    login: String,
    password: String,
    result: MethodChannel.Result,
    onSettingsSaved: (AdminSettings) -> Unit,
) {
    // A thrown error is treated the same as a timeout
    val activation = runCatching {
        // The limit is in milliseconds; when it expires, this block yields null instead of
        // throwing.
        withTimeoutOrNull(25_000L) {
            activateLicenseOnIo(context, settings, login, password)
        }
    }.getOrNull()
    if (activation == null) {
        result.error("ACTIVATION_TIMEOUT", "Request timed out. Check your internet connection and try again.", null)
        return
    }
    // Trial times are zeroed so the saved settings hold only the server licence.
    activation.onSuccess {
        normalizeAndPersist(onSettingsSaved, 
            context,
            settings.copy(
                licenseKey = it.licenseKey,
                licenseUuid = it.licenseUuid,
                licenseMode = "Server",
                licenseCertificate = it.certificate,
                trialExpiresAtMs = 0L,
                trialStartedAtMs = 0L,
            ),
        )
        result.success(
            mapOf(
                "title" to "Activation Success",
                "message" to "License activated: ${it.licenseUuid}",
            ),
        )
    }.onFailure {
        result.error("ACTIVATION_FAILED", it.message ?: "License activation failed.", null)
    }
}
