/*
 * Imports karaoke files from a document tree the user picked. scan walks the tree with
 * child-document queries and collects song files with their reported sizes. import then copies
 * each file into the song folder through a temporary .part file, keeping counts of added, skipped
 * and failed files. It reports Progress now and then and returns the totals as a Summary.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import java.io.File
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Copies karaoke files (.mid, .midi, .kar, .mp4) from a user-picked
 * folder into the app's song folder.
 */
object LocalSongImport {

    /**
     * Progress snapshot: current is the 1-based position of the file just handled, and name is its
     * display name without the extension.
     */
    data class Progress(
        val current: Int,
        val total: Int,
        val added: Int,
        val skipped: Int,
        val failed: Int,
        val name: String,
    )

    data class Summary(
        val found: Int,
        val added: Int,
        val skipped: Int,
        val failed: Int,
    )

    private val EXTENSIONS = setOf("mid", "midi", "kar", "mp4")

    /**
     * The match ignores case, so "Song.KAR" matches; a name with no dot gives an empty extension
     * and never matches.
     */
    private fun isSong(name: String): Boolean =
        name.substringAfterLast('.', "").lowercase() in EXTENSIONS

    private class Entry(val uri: Uri, val name: String, val size: Long)

    /**
     * Walk the tree breadth-first through [DocumentsContract] child
     * queries. Folders nested more than 6 levels below the root are not
     * descended into.
     */
    private fun scan(context: Context, treeUri: Uri): List<Entry> {
        val out = mutableListOf<Entry>()
        val rootDoc = DocumentsContract.getTreeDocumentId(treeUri)
        /**
         * Each queue item pairs a document id with its depth, and the root starts at depth 0.
         */
        val queue = ArrayDeque<Pair<String, Int>>().apply { add(rootDoc to 0) }
        val projection = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_SIZE,
        )
        while (queue.isNotEmpty()) {
            val (docId, depth) = queue.removeFirst()
            val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, docId)
            // If the query returns null, that folder is skipped without an error.
            context.contentResolver.query(childrenUri, projection, null, null, null)
                ?.use { cur ->
                    while (cur.moveToNext()) {
                        // The columns are read by index, so they must stay in the same order as
                        // the projection.
                        val childId = cur.getString(0)
                        val name = cur.getString(1).orEmpty()
                        val mime = cur.getString(2).orEmpty()
                        if (mime == DocumentsContract.Document.MIME_TYPE_DIR) {
                            // A folder found while listing depth 5 is queued at depth 6 and still
                            // listed, but folders found inside it are not queued.
                            if (depth < 6) queue += (childId to depth + 1)
                        } else if (isSong(name)) {
                            // The size comes from the provider; import treats a value of 0 or
                            // below as unknown.
                            out += Entry(
                                DocumentsContract.buildDocumentUriUsingTree(treeUri, childId),
                                name,
                                cur.getLong(3),
                            )
                        }
                    }
                }
        }
        return out
    }

    /**
     * Uses the shared [SongFileNames.canonical] form for destination
     * file names.
     */
    private fun safeName(name: String): String = SongFileNames.canonical(name)

    /**
     * Copies the song files found under [treeUri] into the song folder.
     * [onProgress] is called for the first file, every 25th file and the
     * last one; cancellation is checked between files.
     * Existing files with the same name and size (or an unknown source
     * size) are skipped; the temporary .part file is always removed.
     */
    suspend fun import(
        context: Context,
        treeUri: Uri,
        onProgress: suspend (Progress) -> Unit,
    ): Summary {
        val entries = scan(context, treeUri)
        val dir = songsFolder(context, "kar").apply { mkdirs() }
        var added = 0
        var skipped = 0
        var failed = 0
        entries.forEachIndexed { i, entry ->
            coroutineContext.ensureActive()
            val dest = File(dir, safeName(entry.name))
            // With an existing 1000-byte file, a source of 1000 or 0 bytes is skipped, but a
            // 1200-byte source is copied again.
            if (dest.isFile && (entry.size <= 0L || dest.length() == entry.size)) {
                skipped++
            } else {
                val tmp = File(dir, dest.name + ".part")
                val ok = runCatching {
                    val source = context.contentResolver.openInputStream(entry.uri)
                        ?: error("unreadable")
                    source.use { input -> tmp.outputStream().use { input.copyTo(it) } }
                    // The copy counts as added only if the temp file is non-empty, any old file is
                    // deleted, and the rename succeeds.
                    tmp.length() > 0 && (!dest.exists() || dest.delete()) && tmp.renameTo(dest)
                }.getOrDefault(false)
                // After a successful rename this finds no file to delete.
                tmp.delete()
                if (ok) added++ else failed++
            }
            // With 60 entries, progress is reported at i = 0, 25, 50 and 59.
            if (i % 25 == 0 || i == entries.lastIndex) {
                onProgress(Progress(i + 1, entries.size, added, skipped, failed, entry.name.substringBeforeLast('.')))
            }
        }
        return Summary(entries.size, added, skipped, failed)
    }
}
