/*
 * Immutable requested, downloaded, skipped and failed counts; failed defaults to zero.
 */
package com.zaltazo.ikaraoke

data class SongDownloadSummary(
    val requested: Int,
    val downloaded: Int,
    val skipped: Int,
    val failed: Int = 0,
)
