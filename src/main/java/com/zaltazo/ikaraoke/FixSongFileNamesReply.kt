/*
 * Runs the song-folder name fix on the IO dispatcher, triggers a song refresh, then replies with
 * the fix's renamed, unchanged and conflicts fields.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fixSongFileNamesReply(
    onRefreshSongs: (() -> Unit) -> Unit,
    result: MethodChannel.Result,
    context: Context,
) {
    val fixResult = withContext(Dispatchers.IO) { fixSongFolders(context) }
    // The callback does nothing; the reply below is sent directly, not from it.
    onRefreshSongs {}
    result.success(
        mapOf(
            "renamed" to fixResult.renamed,
            "unchanged" to fixResult.unchanged,
            "conflicts" to fixResult.conflicts,
        ),
    )
}
