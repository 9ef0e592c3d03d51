/*
 * Manages a folder of SoundFont files kept in the app's external files directory, or its internal
 * one when that is unavailable. Lookup and deletion keep only the last path component of a name,
 * so they stay inside that folder. Import copies each content URI after checking its RIFF "sfbk"
 * header. Data goes to a ".part" file that is renamed into place only when the copy completes.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.DataInputStream
import java.io.File
import kotlin.text.Charsets

object SoundFontLibrary {
    data class Item(val name: String, val sizeBytes: Long)

    fun folder(context: Context): File =
        File(context.getExternalFilesDir(null) ?: context.filesDir, "iKaraoke/soundfont")

    fun list(context: Context): List<Item> = folder(context)
        .listFiles()
        .orEmpty()
        .filter { it.isFile && it.name.endsWith(".sf2", ignoreCase = true) }
        .sortedBy { it.name.lowercase() }
        .map { Item(it.name, it.length()) }

    /**
     * A blank name gives null, and "../x.sf2" resolves to x.sf2 in the folder; null is also
     * returned when no such file exists.
     */
    fun activeFile(context: Context, name: String): File? =
        name.takeIf { it.isNotBlank() }
            ?.let { File(folder(context), File(it).name) }
            ?.takeIf { it.isFile }

    /**
     * Returns the counts (imported, skipped); every URI adds to exactly one of them.
     */
    fun import(context: Context, uris: List<Uri>): Pair<Int, Int> {
        val destination = folder(context).apply { mkdirs() }
        var imported = 0
        var skipped = 0
        for (uri in uris) {
            val displayName = queryDisplayName(context, uri)
                ?: "soundfont_${System.currentTimeMillis()}.sf2"
            if (!displayName.endsWith(".sf2", ignoreCase = true)) {
                skipped++
                continue
            }
            val output = uniqueFile(
                destination,
                displayName.replace(Regex("[\\\\/:*?\"<>|]"), "_"),
            )
            val temporary = File(destination, "${output.name}.part")
            val stored = try {
                context.contentResolver.openInputStream(uri)?.use { input ->
                    val header = ByteArray(12)
                    // A stream shorter than 12 bytes fails readFully and is rejected like a wrong
                    // header.
                    if (runCatching { DataInputStream(input).readFully(header) }.isFailure ||
                        String(header, 0, 4, Charsets.ISO_8859_1) != "RIFF" ||
                        String(header, 8, 4, Charsets.ISO_8859_1) != "sfbk"
                    ) {
                        false
                    } else {
                        temporary.outputStream().use { output ->
                            output.write(header)
                            input.copyTo(output)
                        }
                        // The rename result decides whether the file counts as imported.
                        temporary.renameTo(output)
                    }
                } ?: false
            } catch (e: Exception) {
                false
            } finally {
                // After a successful rename the part file is gone, so this only removes leftovers
                // from failed or rejected copies.
                temporary.delete()
            }
            // A null stream from the resolver, or one that can't be opened or read, counts as skipped.
            if (stored) imported++ else skipped++
        }
        return imported to skipped
    }

    fun delete(context: Context, name: String): Boolean =
        File(folder(context), File(name).name).let { it.isFile && it.delete() }

    private fun queryDisplayName(context: Context, uri: Uri): String? =
        runCatching {
            context.contentResolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME),
                null,
                null,
                null,
            )?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull() ?: uri.lastPathSegment?.substringAfterLast('/')

    private fun uniqueFile(folder: File, name: String): File {
        var candidate = File(folder, name)
        val base = name.substringBeforeLast('.')
        var counter = 2
        while (candidate.exists()) {
            // When "song.sf2" exists, "song (2).sf2" is tried next, then "song (3).sf2", always
            // with a lowercase ".sf2".
            candidate = File(folder, "$base ($counter).sf2")
            counter++
        }
        return candidate
    }
}
