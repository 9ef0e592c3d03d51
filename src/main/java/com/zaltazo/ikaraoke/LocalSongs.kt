package com.zaltazo.ikaraoke

import android.content.Context
import android.net.Uri
import java.io.File
import unnamed.KioskHelpers

/**
 * The songs in the songs folders of [mode] (Kar lists the kar and mp4 folders, and takes mp3 files
 * too), sorted by title. The id comes from the absolute path, so a file keeps its id across scans.
 */
fun loadKaraokeSongs(context: Context, mode: ProductionMode): List<KaraokeSong> {
    val types = if (mode == ProductionMode.Kar) listOf("kar", "mp4") else listOf(mode.storageKey)
    val accepted = if ("kar" in types) types + "mp3" else types
    return types.flatMap { type ->
        val dir = songsFolder(context, type).apply { mkdirs() }
        dir.listFiles().orEmpty().filter { it.isFile }.mapNotNull { file ->
            val name = file.name.lowercase()
            val kind = when {
                name.endsWith(".mp4") -> "mp4"
                name.endsWith(".kar") || name.endsWith(".mid") || name.endsWith(".midi") -> "kar"
                name.endsWith(".mp3") -> "mp3"
                else -> null
            }?.takeIf { it in accepted } ?: return@mapNotNull null
            val parts = SongFileNames.parts(file.name)
            // Without a parsed title: the stem less its leading "123456 - " numbers, _ and - as spaces.
            val title = parts.title.ifBlank {
                file.name.substringBeforeLast('.', file.name).replace(Regex("""^(\d{6}\s*-\s*)+"""), "")
                    .replace('_', ' ').replace('-', ' ').trim()
            }
            var number = parts.number
            val numeric = number.toIntOrNull()
            // Six-digit numbers are mapped onto another six-digit number.
            if (numeric != null && number.length == 6 && numeric >= 100000) {
                number = (((numeric - 100000) * 387421L + 271828L) % 900000L + 100000L).toString()
            }
            // mp4 songs carry a file URI; kar and mp3 songs carry the plain absolute path.
            val location = if (kind != "kar" && kind != "mp3") Uri.fromFile(file).toString() else file.absolutePath
            KaraokeSong(
                id = file.absolutePath.hashCode().toLong(),
                title = title,
                fileName = file.name,
                artist = parts.artist,
                songBookNumber = number,
                uriString = location,
                relativePath = "Android/data/${context.packageName}/files/iKaraoke/${dir.name}",
                dateAddedSeconds = file.lastModified() / 1000L,
                mediaType = kind,
            )
        }
    }.sortedBy { it.title.lowercase() }
}

fun songFileOf(song: KaraokeSong): File = KioskHelpers.toLocalFile(song)

/**
 * Deletes the song's file only when it is a regular file inside the kar or mp4 songs folder; a path
 * that cannot be resolved counts as outside.
 */
fun deleteLocalSongFile(context: Context, song: KaraokeSong): Boolean {
    val file = songFileOf(song)
    // Roots end with a separator, so a sibling such as "mp4x" does not match the "mp4" root.
    val roots = listOf("mp4", "kar").map { songsFolder(context, it).canonicalPath + File.separator }
    val inside = runCatching { roots.any { file.canonicalPath.startsWith(it) } }.getOrDefault(false)
    return inside && file.isFile && file.delete()
}
