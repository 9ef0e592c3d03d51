/*
 * Immutable snapshot of batch download counts; failed defaults to zero.
 */
package com.zaltazo.ikaraoke

data class SongDownloadProgress(
    val current: Int,
    val total: Int,
    val downloaded: Int,
    val skipped: Int,
    val currentTitle: String,
    val failed: Int = 0,
)
