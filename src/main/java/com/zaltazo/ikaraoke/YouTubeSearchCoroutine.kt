/*
 * Runs one YouTube search for the current query, making the request on the IO dispatcher. The
 * returned videos become KaraokeSong entries, and the outcome is written into the caller's Compose
 * state holders.
 */
package com.zaltazo.ikaraoke

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class YouTubeSearchCoroutine(
private val context: Context,
private val state: YouTubeOverlayUiState,
private val queryState: MutableState<String>,
private val resultsState: MutableState<List<KaraokeSong>>,
private val errorState: MutableState<String>,
private val loadingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
override suspend fun invoke(scope: CoroutineScope) {
val result = withContext(Dispatchers.IO) {    KaraokeServerApi.searchYouTube(context, state.settings, queryState.value)
                }
                // Masking with Long.MAX_VALUE clears the sign bit of the widened hash: -1 becomes
                // 9223372036854775807, while 42 stays 42.
                result.onSuccess { payload ->
                     val songs = payload.videos.map { video ->
                         KaraokeSong(
                             // Non-negative id derived from the video id
                             video.videoId.hashCode().toLong() and Long.MAX_VALUE,
                             video.title,
                             video.videoId,
                             video.channel,
                             youtubeUrl = "youtube:${video.videoId}",
                             source = "YouTube",
                             fileSize = 0L,
                             format = "youtube",
                         )
                     }
                     // The list is stored first, so the callback receives exactly the list now
                     // held in resultsState.
                     resultsState.value = songs
                     state.onSearchResults(
                         resultsState.value,
                         payload.coinOperatedAllowed,
                     )
                }
                // On failure, results are left unchanged and only the error text is set.
                result.onFailure { error ->
                    errorState.value = error.message ?: "YouTube search failed."
                }
                // Runs after either branch, so loading ends on success and on failure.
                loadingState.value = false
}
}
