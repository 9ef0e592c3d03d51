/*
 * Draws one row of the multi-select song search list for a lazy list. The row is selected when the
 * song's id is in selectedSongIds. Its click action is a SongSearchSheetToggleAction remembered
 * per song, coinOperated and maxSelections. As in the remote list, change flags on scope and index
 * let an unchanged row skip recomposition, and the trace and replace-group calls are paired.
 */
package com.zaltazo.ikaraoke

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class SongSearchSheetSelectItemContent(
    private val items: List<KaraokeSong>,
    private val selectedSongIds: SnapshotStateList<Int>,
    private val coinOperated: Boolean,
    private val maxSelections: Int,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Compose change flags for the scope and index parameters
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // Bits 48 cover index: 32 records that it changed and 16 that it stayed the same.
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips only when the masked flags equal 146: force bit 1 clear, and unchanged markers 2,
        // 16 and 128 all set.
        if ((dirty and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
            )
        }
        val song = items[index]
        composer.startReplaceGroup(-1247862982)
        sourceInformation(composer, "CN(song)*3616@165054L24,3613@164886L222:MainActivity.kt#c2at8g")
        // Reading the snapshot list here ties this row to later changes in the selection.
        val selected = song.id in selectedSongIds
        sourceInformationMarkerStart(composer, 1760866851, "CC(remember):MainActivity.kt#9igjgp")
        // selectedSongIds is not a key, so adding or removing ids keeps the same remembered
        // action; only a new song, coinOperated or maxSelections rebuilds it.
        val invalid = composer.changed(coinOperated) or composer.changed(maxSelections) or composer.changed(song)
        var it = composer.rememberedValue()
        if (invalid || it === Composer.Empty) {
            val value = SongSearchSheetToggleAction(song, coinOperated, selectedSongIds, maxSelections)
            composer.updateRememberedValue(value)
            it = value
        }
        val onClick = it as Function0<Unit>
        sourceInformationMarkerEnd(composer)
        SongCard(song, selected, onClick, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
