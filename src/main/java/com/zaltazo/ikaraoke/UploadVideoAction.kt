package com.zaltazo.ikaraoke

import android.content.Context
import android.net.Uri
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun uploadVideoAction(
    deferred: CompletableDeferred<Uri?>,
    result: MethodChannel.Result,
    kind: String,
    context: Context,
    settings: AdminSettings,
    onSettingsSaved: (AdminSettings) -> Unit,
) {
    val uri = deferred.await()
    if (uri == null) {
        result.success(null)
        return
    }
    val outputName = if (kind == "score") "score.mp4" else "select_song.mp4"
    runCatching {
        withContext(Dispatchers.IO) {
            copyCustomVideoToAppStorage(context, uri, outputName)
        }
    }.onSuccess { savedPath ->
        val updated = if (kind == "score") {
            settings.copy(scoreVideoPath = savedPath)
        } else {
            settings.copy(selectVideoPath = savedPath)
        }
        normalizeAndPersist(onSettingsSaved, context, updated)
        result.success(savedPath)
    }.onFailure { error ->
        result.error("UPLOAD_FAILED", error.message ?: "Upload failed.", null)
    }
}
