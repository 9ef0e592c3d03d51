/*
 * Answers a Flutter call with the bytes of a picked file once its URI arrives.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import android.net.Uri
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun pickPdf(
    deferred: CompletableDeferred<Uri?>,
    result: MethodChannel.Result,
    context: Context,
) {
    // A null URI means nothing was picked, so the call is answered with null and nothing is read.
    val uri = deferred.await() ?: run {
        result.success(null)
        return
    }
    runCatching {
        withContext(Dispatchers.IO) {
            // Reading runs off the main thread, and when the resolver gives no stream the call is
            // answered with null.
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        }
    }.onSuccess(result::success)
        .onFailure {
            result.error("PICK_FAILED", it.message ?: "Could not read the PDF.", null)
        }
}
