/*
 * Gives the lazy list a key for each queue row by applying key to the entry at that index; keys
 * must not repeat.
 */
package com.zaltazo.ikaraoke

internal class YouTubeQueueItemKey(
    private val key: ((QueueEntry) -> Any),
    private val items: List<QueueEntry>,
) : kotlin.jvm.functions.Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
