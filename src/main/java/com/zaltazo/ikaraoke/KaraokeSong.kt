/*
 * Holds one song's stored fields and derives from them whether it was added recently and which
 * media type it is.
 */
package com.zaltazo.ikaraoke

data class KaraokeSong(
    val id: Long,
    val title: String,
    val fileName: String,
    val artist: String,
    val songBookNumber: String = "",
    val uriString: String,
    val relativePath: String,
    val dateAddedSeconds: Long,
    val mediaType: String = "mp4"
) {
    /**
     * New means added within the last 604,800 seconds (seven days); a future dateAddedSeconds
     * gives a negative gap and also counts as new.
     */
    fun isNew(): Boolean {
        val oneWeekSeconds = 7L * 24L * 60L * 60L
        val nowSeconds = System.currentTimeMillis() / 1000
        return nowSeconds - dateAddedSeconds <= oneWeekSeconds
    }
    fun isVideo(): Boolean = mediaType.equals("mp4", true) || mediaType.equals("youtube", true)
    fun isYouTube(): Boolean = mediaType.equals("youtube", true)
    fun isKarMidi(): Boolean = mediaType.equals("kar", true)
    val youtubeVideoId: String get() = if (isYouTube()) uriString.removePrefix("youtube:") else ""
}
