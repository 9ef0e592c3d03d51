/*
 * Converts songs into plain maps, one per song in the same order, holding id, title, artist,
 * songbook number and the video, YouTube and new flags.
 */
package com.zaltazo.ikaraoke

internal fun songsPayload(snapshot: List<KaraokeSong>): List<Map<String, Any?>> {
    return snapshot.map { song ->
        mapOf(
            "id" to song.id,
            "title" to song.title,
            "artist" to song.artist,
            "songBookNumber" to song.songBookNumber,
            "isVideo" to song.isVideo(),
            "isYoutube" to song.isYouTube(),
            "isNew" to song.isNew()
        )
    }
}
