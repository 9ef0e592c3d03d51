/*
 * Fetches the server song list on the IO dispatcher, caches it in shared state, and answers the
 * pending channel call with either simple maps or an error.
 */
package com.zaltazo.ikaraoke

import androidx.compose.runtime.MutableState
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadServerSongs(
    settings: AdminSettings,
    mode: ProductionMode,
    result: MethodChannel.Result,
    lastLoadedServerSongs: MutableState<List<ServerSong>>,
) {
    // getOrThrow rethrows a failed fetch inside runCatching, so any failure ends up in onFailure
    // below rather than escaping.
    val songsResult = withContext(Dispatchers.IO) { runCatching { fetchServerSongs(settings, mode).getOrThrow() } }
    songsResult
        .onSuccess { songs ->
            lastLoadedServerSongs.value = songs
            // The cache is set before replying, so the list sent back matches
            // lastLoadedServerSongs.
            result.success(songs.map { song ->
                mapOf(
                    "id" to song.id,
                    "title" to song.title,
                    "artist" to song.artist,
                    "songBookNumber" to song.songBookNumber,
                    "isReady" to song.isReady,
                )
            })
        }
        .onFailure { error ->
            result.error("SERVER_SONGS_FAILED", error.message ?: "Server song load failed.", null)
        }
}
