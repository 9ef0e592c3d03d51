/*
 * Maps a lazy list index to the content type of that queue entry.
 */
package com.zaltazo.ikaraoke

class OverlayQueueStripItemContentType(
    private val contentType: (QueueEntry) -> Any,
    private val items: List<QueueEntry>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = contentType(items[i])
}
