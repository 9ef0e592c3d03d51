/*
 * Fixes file names in the "kar" folder, then in the "mp4" folder, and returns one result that
 * joins each field of both with +.
 */
package com.zaltazo.ikaraoke

import android.content.Context

fun fixSongFolders(context: Context): SongFileNames.FixResult {
    val kar = SongFileNames.fixFolder(songsFolder(context, "kar"))
    val video = SongFileNames.fixFolder(songsFolder(context, "mp4"))
    return SongFileNames.FixResult(
        renamed = kar.renamed + video.renamed,
        unchanged = kar.unchanged + video.unchanged,
        conflicts = kar.conflicts + video.conflicts,
    )
}
