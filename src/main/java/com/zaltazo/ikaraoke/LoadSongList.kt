/*
 * Turns each song into a map of title, number, key and artist for Flutter, parsing file names on
 * the IO dispatcher before it replies.
 */
package com.zaltazo.ikaraoke

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadSongList(result: MethodChannel.Result, songs: List<KaraokeSong>) {
    val payload = withContext(Dispatchers.IO) {
        songs.map { song ->
            val parsed = KarSongInfoParser.parse(song.fileName)
            mapOf(
                "title" to parsed.title,
                "number" to song.songBookNumber,
                "key" to song.songBookNumber.ifBlank { song.fileName },
                "artist" to parsed.artist
            )
        }
    }
    result.success(payload)
}
