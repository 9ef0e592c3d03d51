package com.zaltazo.ikaraoke

// Default content type: null for every item.
internal object YouTubeQueueNoKey : kotlin.jvm.functions.Function1<Any, Any?> {
    /**
     * The shared null type lets any item reuse another item's composition.
     */
    override fun invoke(item: Any): Any? = null
}
