/*
 * Checks the update manifest off the main thread and tells the Flutter caller whether the
 * installed build is current, replying with the APK URL and a message, or with an
 * UPDATE_CHECK_FAILED error.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun checkUpdateAction(
    settings: AdminSettings,
    context: Context,
    result: MethodChannel.Result,
    onSettingsSaved: (AdminSettings) -> Unit,
) {
    val manifestResult = withContext(Dispatchers.IO) {
        fetchManifest(settings)
    }
    manifestResult.onSuccess { manifest ->
        val installedVersionCode = KaraokeServerApi.installedVersionCode(context)
        normalizeAndPersist(
            onSettingsSaved,
            context,
            settings,
        )

        // A manifest versionCode of 0 or less always counts as an update; for example, manifest 12
        // with 12 installed is up to date, while manifest 13 is ready.
        val message = if (manifest.versionCode > 0 && manifest.versionCode <= installedVersionCode) {
            "Already up to date: ${manifest.versionName} (${manifest.versionCode})."
        } else {
            "Update ready: ${manifest.versionName} (${manifest.versionCode}). ${manifest.changelog}"
        }
        result.success(mapOf("apkUrl" to manifest.apkUrl, "message" to message))
    }.onFailure { error ->
        result.error("UPDATE_CHECK_FAILED", error.message ?: "Update check failed.", null)
    }
}
