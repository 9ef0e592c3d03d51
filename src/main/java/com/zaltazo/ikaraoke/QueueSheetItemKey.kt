package com.zaltazo.ikaraoke

// Maps an item index to the key of the queue entry at that index.
class QueueSheetItemKey(
    private val key: (QueueEntry) -> Any,
    private val items: List<QueueEntry>,
) : (Int) -> Any {
    /**
     * Throws if i is outside items; lazy lists need keys unique per entry.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
