/*
 * Supplies the lazy list's content type for an index by applying contentType to the matching song;
 * an index outside items throws.
 */
package com.zaltazo.ikaraoke

internal class SongSearchSheetSelectItemContentType(
    private val contentType: (KaraokeSong) -> Any?,
    private val items: List<KaraokeSong>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
