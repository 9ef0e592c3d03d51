package com.zaltazo.ikaraoke

// Default content type: null for every item.
internal object SongSearchSheetSelectNoKey : kotlin.jvm.functions.Function1<Any, Any?> {
    /**
     * Ignores the item, so all songs count as one content type.
     */
    override fun invoke(item: Any): Any? = null
}
