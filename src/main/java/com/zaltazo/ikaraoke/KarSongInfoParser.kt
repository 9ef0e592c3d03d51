/*
 * Takes the title from SongFileNames.parts and the artist from the file name, falling back to the
 * second title tag when the name has no artist; underscores in the artist become spaces.
 */
package com.zaltazo.ikaraoke

object KarSongInfoParser {
    private val LEADING_NUMBER = Regex("""^\s*\d{6}\s*-\s*""")
    private val NOT_AN_ARTIST = Regex(
        """kar by|karaoke|seq|sequenc|copyright|\(c\)|©|album|www\.|http|midi by|arranged|lyrics by|\bby\b\s*:""",
        RegexOption.IGNORE_CASE
    )

    fun parse(fileName: String, titleTags: List<String> = emptyList()): KarSongInfo {
        val parts = SongFileNames.parts(fileName)
        val fileNameArtist = parts.artist
        val artist = (
            if (fileNameArtist.isNotBlank()) {
                fileNameArtist
            } else {
                artistFromTags(titleTags)
            }
        ).replace('_', ' ').trim()
        return KarSongInfo(parts.title, artist)
    }

    // Uses the second title tag as the artist when it looks like a plain name.
    private fun artistFromTags(tags: List<String>): String {
        val candidate = tags.getOrNull(1)?.trim().orEmpty()
            .removePrefix("Artist:")
            .removePrefix("artist:")
            .removePrefix("Singer:")
            .trim()
        // Allows printable ASCII and code points 0xC0 to 0x24F, the accented Latin letters; any
        // other character, such as a control byte, rejects the tag.
        val plausible = candidate.all { it.code in 0x20..0x7E || it.code in 0xC0..0x24F }
        return if (candidate.isNotEmpty() && candidate.length <= 40 && plausible &&
                !NOT_AN_ARTIST.containsMatchIn(candidate)
        ) candidate else ""
    }

}
