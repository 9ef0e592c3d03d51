/*
 * Waits for the folder the user picked, imports its songs on the IO dispatcher, and answers the
 * Flutter call with found, added, skipped and failed counts or with an error. Both exits clear
 * activeDownloadJob. Once an import has been attempted, the code sends downloadProgress and
 * refreshes the songs before it replies.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

internal suspend fun importPickedSongFolder(
    deferred: CompletableDeferred<Uri?>,
    result: MethodChannel.Result,
    methodChannel: MethodChannel,
    activeDownloadJob: MutableState<Job?>,
    context: Context,
    onRefreshSongs: (() -> Unit) -> Unit
) {
    // A cancel while the picker is open or the files are copied is caught here as a failure.
    val outcome = runCatching {
        val uri = deferred.await() ?: run {
            result.success(null)
            activeDownloadJob.value = null
            // This return leaves the whole function, so a dismissed picker sends no progress
            // update and triggers no refresh.
            return
        }
        // getOrThrow rethrows a failed import so that it reaches the failure branch below.
        withContext(Dispatchers.IO) { importLocalSongs(context, uri, methodChannel) }.getOrThrow()
    }
    // This is sent with null whether the import succeeded or failed.
    methodChannel.invokeMethod("downloadProgress", null)
    outcome.onSuccess { summary ->
        onRefreshSongs {}
        result.success(
            mapOf(
                "found" to summary.found,
                "added" to summary.added,
                "skipped" to summary.skipped,
                "failed" to summary.failed
            )
        )
    }.onFailure { error ->
        onRefreshSongs {}
        // A cancelled import reports an empty summary instead of an error.
        if (error is CancellationException) {
            result.success(mapOf("found" to 0, "added" to 0, "skipped" to 0, "failed" to 0))
        } else {
            result.error("IMPORT_FAILED", error.message ?: "Import failed.", null)
        }
    }
    activeDownloadJob.value = null
}
