/*
 * Draws one row of the remote song search list for a lazy list. Given an item index, it looks up
 * the song in items and marks it selected when its id matches remoteSelectedSong. It then draws a
 * SongCard whose click action is a remembered SongSearchRemoteSelect built from the song and
 * remoteInputDelegate. Change flags let the row skip its work when neither scope nor index
 * changed.
 */
package com.zaltazo.ikaraoke

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class SongSearchSheetRemoteItemContent(
    private val items: List<KaraokeSong>,
    private val remoteSelectedSong: KaraokeSong?,
    private val remoteInputDelegate: MutableState<String>,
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
        // When bits 6 are clear the caller gave no verdict on scope, so the composer is asked: 4
        // marks it changed, 2 marks it unchanged.
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Mask 147 keeps bits 1, 2, 16 and 128; for example, unchanged scope (2), unchanged index
        // (16) and an incoming 128 give 146 and the row is skipped, while a changed index sets 32
        // instead of 16 and forces a recomposition.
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
        // Throws if index is outside items.
        val song = items[index]
        composer.startReplaceGroup(2016891913)
        sourceInformation(composer, "CN(song)*3588@163843L37,3585@163680L226:MainActivity.kt#c2at8g")
        // Ids are compared, so another KaraokeSong instance with the same id still shows as
        // selected.
        val selected = remoteSelectedSong?.id == song.id
        sourceInformationMarkerStart(composer, 757802717, "CC(remember):MainActivity.kt#9igjgp")
        // The non-short-circuit or runs both checks every time, keeping the composer's reads the
        // same on each pass; the action is keyed on the state holder itself, not on the text it
        // holds.
        val invalid = composer.changed(remoteInputDelegate) or composer.changed(song)
        var it = composer.rememberedValue()
        if (invalid || it === Composer.Empty) {
            val value = SongSearchRemoteSelect(song, remoteInputDelegate)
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
