/*
 * Pairs a list of found videos with a coinOperatedAllowed flag.
 */
package com.zaltazo.ikaraoke

data class YouTubeSearchResult(
    val videos: List<YouTubeVideo>,
    val coinOperatedAllowed: Boolean
)
