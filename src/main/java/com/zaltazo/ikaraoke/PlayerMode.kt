package com.zaltazo.ikaraoke

/**
 * Private, so only this file can use it.
 */
private enum class PlayerMode { Standby, Song, Score }
