/*
 * Waits for a list of video URIs to be supplied elsewhere, imports them on the IO dispatcher and
 * answers the Flutter call with the import's value or an error.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import android.net.Uri
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun importPendingVideos(
    pendingImport: CompletableDeferred<List<Uri>>,
    result: MethodChannel.Result,
    context: Context,
) {
    // Suspends until the deferred is completed, so the Flutter call stays unanswered until then.
    val uris = pendingImport.await()
    // An empty list answers 0 without calling import.
    if (uris.isEmpty()) {
        result.success(0)
        return
    }
    // Any exception thrown by import becomes an IMPORT_FAILED error, with a fallback message when
    // the exception has none.
    runCatching {
        withContext(Dispatchers.IO) { BackgroundVideos.import(context, uris) }
    }.onSuccess { result.success(it) }
        .onFailure { result.error("IMPORT_FAILED", it.message ?: "Import failed.", null) }
}
