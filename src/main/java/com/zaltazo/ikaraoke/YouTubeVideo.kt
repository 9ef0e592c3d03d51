/*
 * Holds a video's ID, title, channel, thumbnail URL and publish time, all as strings.
 */
package com.zaltazo.ikaraoke

data class YouTubeVideo(
    val videoId: String,
    val title: String,
    val channel: String,
    val thumbnailUrl: String,
    val publishedAt: String
)
