/*
 * Turns each song into a map for Flutter, in list order, with size taken from the length of its
 * songFileOf file.
 */
package com.zaltazo.ikaraoke

internal fun songItems(songs: List<KaraokeSong>): List<Map<String, Any>> =
    songs.map { song ->
        mapOf(
            "id" to song.id,
            "title" to song.title,
            "songBookNumber" to song.songBookNumber,
            "size" to songFileOf(song).length(),
        )
    }
