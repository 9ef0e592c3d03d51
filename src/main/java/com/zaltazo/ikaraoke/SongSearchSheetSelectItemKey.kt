/*
 * Looks up the song at an index and returns key(song) as the lazy list's item key, which must be
 * unique among rows.
 */
package com.zaltazo.ikaraoke

internal class SongSearchSheetSelectItemKey(
    private val key: ((KaraokeSong) -> Any),
    private val items: List<KaraokeSong>,
) : kotlin.jvm.functions.Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
