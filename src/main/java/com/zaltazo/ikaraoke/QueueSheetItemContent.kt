package com.zaltazo.ikaraoke

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Item content of the queue sheet: one card per entry, marking the one that is playing now.
class QueueSheetItemContent(
    private val items: List<QueueEntry>,
    private val currentQueueEntryId: Long?,
    private val onRemoveQueueEntry: (QueueEntry) -> Unit,
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int): Unit {
        val entry = items[i]
        // With no current id, no entry is marked current.
        val isCurrent = currentQueueEntryId != null && currentQueueEntryId == entry.id
        QueueSongCard(
            entry = entry,
            isCurrent = isCurrent,
            onRemove = remember(onRemoveQueueEntry, entry) { { onRemoveQueueEntry(entry) } },
        )
    }
}
