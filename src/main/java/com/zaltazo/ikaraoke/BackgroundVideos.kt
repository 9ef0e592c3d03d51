/*
 * Lists, imports and deletes the mp4 files in the karaoke background folder. Imports copy each
 * content Uri into a temporary ".part" file and rename it to a cleaned, unique name only if bytes
 * arrived. Names pass through safeName and then uniqueFile, so a clash yields "song (2).mp4",
 * "song (3).mp4" and so on.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/** Lists, imports and deletes the videos kept in the karaoke background folder. */
object BackgroundVideos {
    /** A background video file and its size. */
    data class Item(val name: String, val sizeBytes: Long)

    /**
     * Sorting on the lowercased name puts "b.mp4" and "B.mp4" together, ahead of "c.mp4".
     */
    fun list(context: Context): List<Item> = karBackgroundFiles(context)
        .sortedBy { it.name.lowercase() }
        .map { Item(it.name, it.length()) }

    /** Copy the given videos into the background folder and return how many were added. */
    fun import(context: Context, uris: List<Uri>): Int {
        val folder = karBackgroundFolder(context).apply { mkdirs() }
        var imported = 0
        for (uri in uris) {
            // The timestamp name is used only when neither the provider nor the Uri path gives a
            // name.
            val requested = queryDisplayName(context, uri) ?: "background_${System.currentTimeMillis()}.mp4"
            val file = uniqueFile(folder, safeName(requested))
            // Writing to ".part" first means a half-copied file never carries the final name.
            val pending = File(folder, "${file.name}.part")
            try {
                // A null stream skips this Uri without counting it; the finally block still runs.
                context.contentResolver.openInputStream(uri)?.use { input ->
                    pending.outputStream().use { output -> input.copyTo(output) }
                } ?: continue
                // An empty copy is not counted and its ".part" file is removed by the finally
                // block.
                if (pending.length() > 0 && pending.renameTo(file)) imported += 1
            } finally {
                // After a successful rename the ".part" file no longer exists, so this delete only
                // clears leftovers.
                pending.delete()
            }
        }
        return imported
    }

    fun delete(context: Context, name: String): Boolean {
        // Taking File(name).name drops any directory part, so only a file directly inside the
        // folder can be deleted.
        val file = File(karBackgroundFolder(context), File(name).name)
        return file.isFile && file.delete()
    }

    /**
     * A failed provider query becomes null here, and the last path segment is used instead.
     */
    private fun queryDisplayName(context: Context, uri: Uri): String? = runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
    }.getOrNull() ?: uri.lastPathSegment?.substringAfterLast('/')

    private fun safeName(name: String): String {
        // For example, "a/b:c.mov" becomes "a_b_c.mov" here and "a_b_c.mp4" below; a name with no
        // dot, such as "clip", becomes "clip.mp4".
        val cleaned = name.replace(Regex("[^A-Za-z0-9 ._()-]"), "_").trim().ifBlank { "background" }
        return if (cleaned.endsWith(".mp4", ignoreCase = true)) cleaned
        else "${cleaned.substringBeforeLast('.', cleaned)}.mp4"
    }

    private fun uniqueFile(folder: File, name: String): File {
        var candidate = File(folder, name)
        // The loop always appends ".mp4", which holds because safeName always returns a name
        // ending in ".mp4".
        val base = name.substringBeforeLast('.')
        var index = 2
        while (candidate.exists()) {
            candidate = File(folder, "$base ($index).mp4")
            index += 1
        }
        return candidate
    }
}
