package com.zaltazo.ikaraoke

import androidx.compose.runtime.snapshots.SnapshotStateList

// Toggles the song in the selection, limited by maxSelections.
class SongSearchSheetToggle(
    private val song: KaraokeSong,
    private val coinOperated: Boolean,
    private val selectedSongIds: SnapshotStateList<Long>,
    private val maxSelections: Int,
) : () -> Unit {
    override fun invoke() {
        // The limit and coin rules live in toggleSelected; this only binds its arguments.
        toggleSelected(coinOperated, selectedSongIds, maxSelections, song)
    }
}
