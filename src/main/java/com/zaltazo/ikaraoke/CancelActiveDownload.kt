package com.zaltazo.ikaraoke

import androidx.compose.runtime.MutableState
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

suspend fun cancelActiveDownload(
    methodChannel: MethodChannel,
    activeDownloadJob: MutableState<Job?>,
) {
    val activeJob = activeDownloadJob.value
    // This waits for the job to finish before the slot is cleared. It is a no-op when no download
    // is active.
    activeJob?.cancelAndJoin()
    activeDownloadJob.value = null
    methodChannel.invokeMethod("downloadProgress", null)
}
