/*
 * Content type function that returns null for every song search item.
 */
package com.zaltazo.ikaraoke

object SongSearchSheetItemNoKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
