/*
 * Cancels any stored download job and waits for it to end, then empties the slot and sends a null
 * downloadProgress message.
 */
package com.zaltazo.ikaraoke

import androidx.compose.runtime.MutableState
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

suspend fun cancelActiveDownload(
    methodChannel: MethodChannel,
    activeDownloadJob: MutableState<Job?>,
) {
    activeDownloadJob.value?.cancelAndJoin()
    activeDownloadJob.value = null
    methodChannel.invokeMethod("downloadProgress", null)
}
