/*
 * Builds the song item maps on the IO dispatcher, because each one reads a file length, and then
 * returns them to Flutter.
 */
package com.zaltazo.ikaraoke

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadSongItems(result: MethodChannel.Result, songs: List<KaraokeSong>) {
    val items = withContext(Dispatchers.IO) {
        songItems(songs)
    }
    result.success(items)
}
