package com.zaltazo.ikaraoke

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.withTimeoutOrNull

suspend fun deactivateLicenseTask(
    context: Context,
    settings: AdminSettings,
    result: MethodChannel.Result,
    onSettingsSaved: (AdminSettings) -> Unit,
) {
    // A thrown error is treated the same as a timeout
    val release = runCatching {
        // Uses the same 25 s limit as activation, which yields null on expiry.
        withTimeoutOrNull(25_000L) {
            releaseLicenseOnIo(context, settings)
        }
    }.getOrNull()
    // On a timeout or error, the local license fields are left unchanged.
    if (release == null) {
        result.error("DEACTIVATION_TIMEOUT", "Request timed out. Check your internet connection and try again.", null)
        return
    }
    release.onSuccess {
        // Fields are cleared only after the server confirms the release, and before the reply is
        // sent.
        normalizeAndPersist(onSettingsSaved, context, settings.withClearedLicense())
        result.success(
            mapOf(
                "title" to "Deactivation Success",
                "message" to "License released from this device.",
            ),
        )
    }.onFailure {
        result.error("DEACTIVATION_FAILED", it.message ?: "License release failed.", null)
    }
}

/** The licence fields back to a local one: key, UUID and certificate blank, trial times 0; trialUsed is kept. */
internal fun AdminSettings.withClearedLicense(): AdminSettings = copy(
    licenseKey = "", licenseUuid = "", licenseMode = "Local", licenseCertificate = "", trialStartedAtMs = 0L, trialExpiresAtMs = 0L,
)
