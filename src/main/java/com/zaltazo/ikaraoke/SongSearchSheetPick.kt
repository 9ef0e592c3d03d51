package com.zaltazo.ikaraoke

import androidx.compose.runtime.MutableState

// Puts the song's book number into the remote input field.
class SongSearchSheetPick(
    private val song: KaraokeSong,
    private val remoteInput: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Replaces whatever was in the field rather than appending to it.
        remoteInput.value = song.songBookNumber
    }
}
