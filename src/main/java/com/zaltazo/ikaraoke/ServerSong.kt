/*
 * Immutable value holding a song's server-side metadata, readiness flag and download URL.
 */
package com.zaltazo.ikaraoke

data class ServerSong(
    val id: Long,
    val title: String,
    val artist: String,
    val songBookNumber: String,
    val downloadUrl: String,
    val isReady: Boolean,
    val mediaType: String,
    val fileName: String,
)
