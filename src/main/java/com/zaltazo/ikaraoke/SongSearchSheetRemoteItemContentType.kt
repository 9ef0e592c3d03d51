/*
 * Maps a lazy-list index to the content type of the song at that index in items, so the list can
 * reuse rows of the same type.
 */
package com.zaltazo.ikaraoke

internal class SongSearchSheetRemoteItemContentType(
    private val contentType: (KaraokeSong) -> Any?,
    private val items: List<KaraokeSong>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
