/*
 * Draws one songbook page on the IO dispatcher and answers the Flutter call with the value from
 * renderSongbookPage, or with a PREVIEW_FAILED error that carries the exception message.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun renderPreviewPage(
    context: Context,
    index: Int,
    width: Int,
    result: MethodChannel.Result,
) {
    runCatching {
        withContext(Dispatchers.IO) {
            renderSongbookPage(context, index, width)
        }
    }.onSuccess(result::success)
        .onFailure {
            result.error("PREVIEW_FAILED", it.message ?: "Could not draw the page.", null)
        }
}
