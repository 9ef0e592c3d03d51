/*
 * Maps a lazy-list index to the content type of the queue entry at that index; an index outside
 * items throws.
 */
package com.zaltazo.ikaraoke

internal class YouTubeQueueItemContentType(
    private val contentType: (QueueEntry) -> Any?,
    private val items: List<QueueEntry>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
