/*
 * A click action that removes its captured queue entry through the overlay state's
 * onRemoveQueueEntry.
 */
package com.zaltazo.ikaraoke

internal class YouTubeQueueRemoveAction(
    private val state: YouTubeOverlayUiState,
    private val entry: QueueEntry,
) : () -> Unit {
    override fun invoke() {
        state.onRemoveQueueEntry(entry)
    }
}
