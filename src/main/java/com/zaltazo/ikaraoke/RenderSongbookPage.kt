/*
 * Returns the bytes that SongbookPdf.render produces for the given page index and width.
 */
package com.zaltazo.ikaraoke

import android.content.Context

internal suspend fun renderSongbookPage(
    context: Context,
    index: Int,
    width: Int
): ByteArray = SongbookPdf.render(context, index, width)
