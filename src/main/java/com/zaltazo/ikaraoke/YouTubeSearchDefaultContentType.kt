package com.zaltazo.ikaraoke

/**
 * Returns null for every item, so all items share one content type.
 */
private object YouTubeSearchDefaultContentType : ((Any?) -> Any?) {
override fun invoke(item: Any?): Any? = null // default content type for every item
}
