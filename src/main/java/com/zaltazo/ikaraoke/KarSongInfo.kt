/*
 * Pairs a song title with its artist name.
 */
package com.zaltazo.ikaraoke

data class KarSongInfo(val title: String, val artist: String)
