/*
 * Waits for a video picked elsewhere, copies it into app storage and records its path in the
 * settings as either the score video or the song-select video. A null pick answers the call with
 * null and changes nothing, and a copy failure reports UPLOAD_FAILED and leaves the settings
 * untouched. The copy runs on the IO dispatcher, and the settings are persisted only after it
 * succeeds.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import android.net.Uri
import io.flutter.plugin.common.MethodChannel
import java.io.File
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
    // Any kind other than "score" falls through to the select-song video, so the file name and the
    // settings field below both follow this one test.
    val outputName = if (kind == "score") "score.mp4" else "select_song.mp4"
    runCatching {
        withContext(Dispatchers.IO) {
            copyCustomVideoToAppStorage(context, uri, outputName)
        }
    }.onSuccess { savedPath ->
        val updated = if (kind == "score") {
            settings.copy(customScoreVideoPath = savedPath)
        } else {
            settings.copy(customSelectVideoPath = savedPath)
        }
        normalizeAndPersist(onSettingsSaved, context, updated)
        result.success(savedPath)
    }.onFailure { error ->
        result.error("UPLOAD_FAILED", error.message ?: "Upload failed.", null)
    }
}

/**
 * Copies the picked video into the app-private "custom_videos" folder, over any file of the same
 * name, and gives its absolute path.
 */
internal fun copyCustomVideoToAppStorage(context: Context, uri: Uri, fileName: String): String {
    val target = File(File(context.filesDir, "custom_videos").apply { mkdirs() }, fileName)
    val input = context.contentResolver.openInputStream(uri) ?: error("Unable to open selected MP4.")
    input.use { source -> target.outputStream().use { source.copyTo(it) } }
    return target.absolutePath
}
