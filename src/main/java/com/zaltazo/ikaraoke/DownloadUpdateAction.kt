/*
 * Downloads an update APK and opens the installer, answering the Flutter call exactly once. The
 * manifest comes from the manual URL or the server, and inside the IO block getOrThrow rethrows
 * any failure so the outer runCatching reports it as UPDATE_DOWNLOAD_FAILED.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun downloadUpdateAction(
    settings: AdminSettings,
    context: Context,
    result: MethodChannel.Result,
) {
    runCatching {
        withContext(Dispatchers.IO) {
            // A manually configured update URL takes the place of the server's manifest.
            val manifest = if (settings.updateUrl.isNotBlank()) {
                Result.success(
                    UpdateManifest(
                        versionCode = 0,
                        versionName = "manual",
                        apkUrl = settings.updateUrl,
                        changelog = "Manual update URL",
                    )
                )
            } else {
                fetchManifest(settings)
            }
            // A failed fetch passes through unchanged, and a download exception is caught as well.
            // On success the manifest is paired with the file so the reply can name the version.
            manifest.mapCatching { update ->
                val apk = KaraokeServerApi.downloadUpdateApk(context, update).getOrThrow()
                update to apk
            }.getOrThrow()
        }
    }.onSuccess { (manifest, file) ->
        KaraokeServerApi.promptInstall(context, file)
        result.success(mapOf("message" to "Update ${manifest.versionName} downloaded. Installer opened."))
    }.onFailure { error ->
        result.error("UPDATE_DOWNLOAD_FAILED", error.message ?: "APK download failed.", null)
    }
}
