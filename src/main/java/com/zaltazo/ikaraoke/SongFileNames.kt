package com.zaltazo.ikaraoke

import java.io.File

/**
 * Turns song file names into "number - title - artist" form and renames files in a folder to
 * match.
 */
object SongFileNames {
    private val TRACK_NUMBER = Regex("""^\s*(\d{6})(?:\s*-\s*|\s+)""")
    private val LEADING_DASH = Regex("""\s+-(?=\S)""")
    private val TRAILING_DASH = Regex("""(?<=\S)-\s+""")
    private val TILDE = Regex("""(?<=[A-Za-z])~(?=[A-Za-z])""")
    private val WHITESPACE = Regex("""\s+""")
    private val INVALID = Regex("""[\\/:*?"<>|]""")

    /** number is the first leading six-digit number, artist the last " - " part when there are two or more. */
    data class Parts(val number: String, val title: String, val artist: String)

    data class FixResult(val renamed: Int, val unchanged: Int, val conflicts: Int)

    fun parts(fileName: String): Parts {
        var rest = fileName.substringBeforeLast('.', fileName).replace('_', ' ')
        rest = TILDE.replace(rest, "-")
        rest = LEADING_DASH.replace(rest, " - ")
        rest = TRAILING_DASH.replace(rest, " - ")
        rest = WHITESPACE.replace(rest, " ").trim()
        var number = ""
        // Leading six-digit numbers are stripped one at a time and only the first is kept.
        while (true) {
            val match = TRACK_NUMBER.find(rest) ?: break
            if (number.isEmpty()) number = match.groupValues[1]
            rest = rest.substring(match.range.last + 1).trimStart()
        }
        val pieces = rest.split(" - ").map { it.trim() }.filter { it.isNotEmpty() }
        // With two or more parts the last is the artist and the others form the title.
        return if (pieces.size >= 2) {
            Parts(number, pieces.dropLast(1).joinToString(" - "), pieces.last())
        } else {
            Parts(number, pieces.firstOrNull().orEmpty(), "")
        }
    }

    /**
     * Joins the non-empty parts with " - ", replaces characters that are invalid in file names
     * with "_", and re-appends the original extension.
     */
    fun canonical(fileName: String): String {
        val extension = fileName.substringAfterLast('.', "")
        val p = parts(fileName)
        var clean = INVALID.replace(listOf(p.number, p.title, p.artist).filter { it.isNotEmpty() }.joinToString(" - "), "_")
        if (clean.isBlank()) clean = fileName.substringBeforeLast('.', fileName)
        return if (extension.isEmpty()) clean else "$clean.$extension"
    }

    /**
     * Every regular file but *.part is counted once as renamed, unchanged or a conflict; a folder
     * that cannot be listed counts as empty.
     */
    fun fixFolder(folder: File): FixResult {
        var renamed = 0
        var unchanged = 0
        var conflicts = 0
        folder.listFiles().orEmpty().filter { it.isFile && !it.name.endsWith(".part") }.forEach { file ->
            val clean = canonical(file.name)
            if (clean == file.name) {
                unchanged++
                return@forEach
            }
            val target = File(folder, clean)
            // An existing target is a conflict unless it is the same file under another case.
            if (target.exists() && !target.name.equals(file.name, ignoreCase = true) || !file.renameTo(target)) {
                conflicts++
            } else {
                renamed++
            }
        }
        return FixResult(renamed, unchanged, conflicts)
    }
}
