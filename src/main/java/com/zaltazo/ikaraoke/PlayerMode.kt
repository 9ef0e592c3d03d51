package com.zaltazo.ikaraoke

enum class PlayerMode { Standby, Song, Score }
