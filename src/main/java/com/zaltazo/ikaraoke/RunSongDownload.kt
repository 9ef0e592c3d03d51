/*
 * Runs a song download on the IO dispatcher and forwards each progress step to the channel on the
 * main thread. It then replies to the pending call with a summary. Cancellation answers with zero
 * counts instead of an error, and other failures become DOWNLOAD_FAILED. Afterwards the shared job
 * slot is emptied.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import androidx.compose.runtime.MutableState
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

suspend fun runSongDownload(
    methodChannel: MethodChannel,
    context: Context,
    selectedSongs: List<ServerSong>,
    limit: Int?,
    onRefreshSongs: (() -> Unit) -> Unit,
    result: MethodChannel.Result,
    activeDownloadJob: MutableState<Job?>,
) {
    // The progress callback switches to Main, so every channel call is made from the main thread
    // even though the download runs on IO.
    val downloadResult = runCatching { withContext(Dispatchers.IO) {
        KaraokeServerApi.downloadSongs(context, selectedSongs, limit) { progress ->
            withContext(Dispatchers.Main) {
                methodChannel.invokeMethod(
                    "downloadProgress",
                    mapOf(
                        "current" to progress.current,
                        "total" to progress.total,
                        "downloaded" to progress.downloaded,
                        "skipped" to progress.skipped,
                        "failed" to progress.failed,
                        "currentTitle" to progress.currentTitle,
                    ),
                )
            }
        }
    }.getOrThrow() }
    // Sent before replying in every outcome, so the progress display always ends with a null
    // message.
    methodChannel.invokeMethod("downloadProgress", null)
    downloadResult
        .onSuccess { summary ->
            // Refresh the song list after the download.
            onRefreshSongs {}
            result.success(
                mapOf(
                    "requested" to summary.requested,
                    "downloaded" to summary.downloaded,
                    "skipped" to summary.skipped,
                    "failed" to summary.failed,
                ),
            )
        }
        .onFailure { error ->
            if (error is CancellationException) {
                // On the JVM, coroutine cancellation is a
                // java.util.concurrent.CancellationException, so a job cancelled through
                // cancelActiveDownload lands here.
                result.success(
                    mapOf(
                        "requested" to 0,
                        "downloaded" to 0,
                        "skipped" to 0,
                    ),
                )
            } else {
                result.error("DOWNLOAD_FAILED", error.message ?: "Download failed.", null)
            }
        }
    activeDownloadJob.value = null
}
