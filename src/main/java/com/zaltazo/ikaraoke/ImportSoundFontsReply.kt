/*
 * Awaits URIs delivered through a deferred, imports them as sound fonts on the IO dispatcher, and
 * replies with the added and rejected counts.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import android.net.Uri
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importSoundFontsReply(
    deferred: CompletableDeferred<List<Uri>>,
    result: MethodChannel.Result,
    context: Context,
) {
    val uris = deferred.await()
    // An empty selection replies with zero counts and skips the import entirely.
    if (uris.isEmpty()) {
        result.success(mapOf("added" to 0, "rejected" to 0))
        return
    }
    // Any exception from the import becomes an IMPORT_FAILED error instead of escaping the
    // coroutine.
    runCatching {
        withContext(Dispatchers.IO) { SoundFontLibrary.import(context, uris) }
    }.onSuccess { (added, rejected) ->
        result.success(mapOf("added" to added, "rejected" to rejected))
    }.onFailure { e ->
        result.error("IMPORT_FAILED", e.message ?: "Import failed.", null)
    }
}
