/*
 * Opens the PDF bytes through SongbookPdf on the IO dispatcher and replies with the returned info,
 * or with PREVIEW_FAILED and the error message.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun previewSongbookPdf(
    context: Context,
    bytes: ByteArray,
    result: MethodChannel.Result
) {
    runCatching {
        withContext(Dispatchers.IO) { SongbookPdf.open(context, bytes) }
    }.onSuccess { info ->
        result.success(info)
    }.onFailure { error ->
        result.error("PREVIEW_FAILED", error.message ?: "Could not open the PDF.", null)
    }
}
