package com.zaltazo.ikaraoke

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveSongbook(
    context: Context,
    bytes: ByteArray,
    name: String,
    result: MethodChannel.Result,
) {
    runCatching {
        // Any exception from saving becomes a SAVE_FAILED error, with a fallback text when it has
        // no message.
        withContext(Dispatchers.IO) {
            saveSongbookPdf(context, bytes, name)
        }
    }.onSuccess(result::success)
        .onFailure {
            result.error("SAVE_FAILED", it.message ?: "Could not save the PDF.", null)
        }
}
