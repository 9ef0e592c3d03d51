/*
 * Deletes the target songs' files on the IO dispatcher, then replies to the Flutter call with the
 * number deleted.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteSongs(
    onLocalSongsChanged: (() -> Unit) -> Unit,
    targets: List<KaraokeSong>,
    context: Context,
    result: MethodChannel.Result,
) {
    val deleted = withContext(Dispatchers.IO) {
        countDeleted(targets, context)
    }
    // The reply is sent only if and when onLocalSongsChanged invokes the callback it is given.
    onLocalSongsChanged { result.success(deleted) }
}
