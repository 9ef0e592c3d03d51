package com.zaltazo.ikaraoke

/**
 * What the player shows: the standby video, a song, or the score after a song.
 */
enum class PlayerMode { Standby, Song, Score }
