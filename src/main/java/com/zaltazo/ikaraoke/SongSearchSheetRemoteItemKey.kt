package com.zaltazo.ikaraoke

/**
 * Turns a lazy-list index into the stable key of the song at that position; the lazy list rejects
 * duplicate keys.
 */
internal class SongSearchSheetRemoteItemKey(
    private val key: ((KaraokeSong) -> Any),
    private val items: List<KaraokeSong>,
) : kotlin.jvm.functions.Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
