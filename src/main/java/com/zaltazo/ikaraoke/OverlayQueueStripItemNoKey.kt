package com.zaltazo.ikaraoke

// Default content type for every item: always null.
object OverlayQueueStripItemNoKey : (Any) -> Nothing? {
    /**
     * Ignores its argument, so every item gets the same null value.
     */
    override fun invoke(item: Any): Nothing? = null
}
