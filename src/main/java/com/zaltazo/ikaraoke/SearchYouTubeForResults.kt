/*
 * Searches YouTube through KaraokeServerApi on the IO dispatcher and turns each returned video
 * into a KaraokeSong tagged as a YouTube item. On success it passes the songs and the
 * coinOperatedAllowed flag to the callback, then replies with the count and that flag. A failed
 * Result becomes YOUTUBE_SEARCH_FAILED. There is no timeout or catch here, so a thrown exception
 * propagates to the caller.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun searchYouTubeForResults(
    context: Context,
    settings: AdminSettings,
    query: String,
    onYoutubeSearchResults: (List<KaraokeSong>, Boolean) -> Unit,
    result: MethodChannel.Result
) {
    val search = withContext(Dispatchers.IO) { KaraokeServerApi.searchYouTube(context, settings, query) }
    // Each id is the video ID's hash widened to Long with the sign bit masked off, so it is never
    // negative; a hash of -1 gives Long.MAX_VALUE. Distinct video IDs can share a hash and thus an
    // id.
    search
        .onSuccess { youtubeResult ->
            val youtubeSongs = youtubeResult.videos.map { video ->
                KaraokeSong(
                    id = video.videoId.hashCode().toLong() and Long.MAX_VALUE,
                    title = video.title,
                    fileName = "",
                    songBookNumber = video.videoId,
                    artist = video.channel,
                    uriString = "youtube:${video.videoId}",
                    relativePath = "YouTube",
                    dateAddedSeconds = 0L,
                    mediaType = "youtube",
                )
            }
            // The callback receives the songs before the channel reply is sent.
            onYoutubeSearchResults(youtubeSongs, youtubeResult.coinOperatedAllowed)
            result.success(
                mapOf(
                    "count" to youtubeSongs.size,
                    "coinOperatedAllowed" to youtubeResult.coinOperatedAllowed,
                )
            )
        }
        .onFailure { error ->
            result.error("YOUTUBE_SEARCH_FAILED", error.message ?: "YouTube search failed.", null)
        }
}
