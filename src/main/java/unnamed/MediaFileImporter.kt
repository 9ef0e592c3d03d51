/*
 * Media files are copied out of a document tree by a suspend function that is written out as a
 * state machine, with ImportFrame holding its locals across suspensions. Label 0 walks the tree
 * breadth-first through ContentResolver child queries and gathers a MediaEntry for each file whose
 * extension matches. It then creates the target folder and three counters. The copy loop calls the
 * progress callback now and then, and before each call it saves every local into the frame. If the
 * callback suspends, the resume enters label 1, restores the locals and carries on with the next
 * entry. At the end the media index is updated over the "kar" and "mp4" folders, and the totals
 * are returned.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import java.io.File
import java.util.Locale

class MediaFileImporter {
    companion object {
        @JvmField
        val INSTANCE = MediaFileImporter()

        /**
         * These are compared with the lowercased text after the last dot, so "Song.MID" matches,
         * while a name with no dot yields "" and never matches.
         */
        @JvmField
        val MEDIA_EXTENSIONS: Set<String> = setOf("mid", "midi", "kar", "mp4", "mp3")
    }

    // Scans the document tree (at most six folder levels deep) and copies every media file into the
    // app's "kar" folder, reporting progress every 25 entries and after the last one.
    fun copyMediaFromTree(
        context: Context,
        treeUri: Uri,
        onProgress: ProgressCallback,
        completion: ContinuationFrame,
    ): Any? {
        // The high bit of label marks a frame that is being resumed. Clearing it restores the
        // plain label and reuses the saved locals, and any other frame starts fresh at label 0.
        val frame = if (completion is ImportFrame && (completion.label and Int.MIN_VALUE) != 0) {
            completion.label -= Int.MIN_VALUE
            completion
        } else {
            ImportFrame(this, completion)
        }
        val result = frame.result
        val appContext: Context
        val callback: BiCallable
        val entries: List<*>
        val root: File
        val copied: IntHolder
        val skipped: IntHolder
        val failed: IntHolder
        val iterator: Iterator<*>
        var index: Int
        when (frame.label) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                val found = ArrayList<MediaEntry>()
                val pending = ArrayDeque<Pair<String, Int>>()
                // Queue items pair a document id with its depth, and the tree root is depth 0.
                pending.addLast(DocumentsContract.getTreeDocumentId(treeUri) to 0)
                val projection = arrayOf(
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                    DocumentsContract.Document.COLUMN_MIME_TYPE,
                    DocumentsContract.Document.COLUMN_SIZE,
                )
                // removeFirst with addLast makes the walk breadth-first, so shallow folders are
                // listed before deeper ones.
                while (pending.isNotEmpty()) {
                    val (parentId, depth) = pending.removeFirst()
                    val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentId)
                    // A folder whose query returns a null cursor is skipped without error, and use
                    // closes each cursor after its rows are read.
                    context.contentResolver.query(childrenUri, projection, null, null, null)?.use { cursor ->
                        while (cursor.moveToNext()) {
                            val documentId = cursor.getString(0)
                            // A missing name becomes "", which gives an empty extension, so the
                            // entry is not collected.
                            val name = cursor.getString(1) ?: ""
                            val mime = cursor.getString(2) ?: ""
                            if (mime == DocumentsContract.Document.MIME_TYPE_DIR) {
                                // A folder found while listing depth 5 is queued at depth 6.
                                // Subfolders found while listing depth 6 are dropped.
                                if (depth < 6) pending.addLast(documentId to depth + 1)
                                continue
                            }
                            val extension = name.substringAfterLast('.', "").lowercase(Locale.ROOT)
                            if (extension in MEDIA_EXTENSIONS) {
                                found.add(MediaEntry(
                                    DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId)!!,
                                    name,
                                    cursor.getLong(3),
                                ))
                            }
                        }
                    }
                }
                appContext = context
                // The mkdirs result is not checked, so an existing folder is fine, and a failure
                // only shows up later as failed copies.
                root = CommonHelpers.appDirectory(context, "kar")
                root.mkdirs()
                // The counters are holder objects so that they can be stored in the frame and keep
                // counting after a resume.
                copied = IntHolder()
                skipped = IntHolder()
                failed = IntHolder()
                iterator = found.iterator()
                entries = found
                index = 0
                callback = onProgress
            }
            1 -> {
                index = frame.savedIndex
                iterator = frame.savedIterator
                failed = frame.savedFailed
                skipped = frame.savedSkipped
                copied = frame.savedCopied
                root = frame.savedRoot
                entries = frame.savedEntries
                callback = frame.savedCallback
                appContext = frame.savedContext
                // The failure check runs after the locals are restored, so an exception from a
                // suspended progress callback ends the import here.
                ResultChecks.throwOnFailure(result)
            }
            else -> {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        while (iterator.hasNext()) {
            val item = iterator.next()
            val next = index + 1
            // A negative index means the counter overflowed, which stops the loop before a wrong
            // position is reported.
            if (index < 0) {
                CommonHelpers.throwIndexOverflow()
                throw NullPointerException()
            }
            val entry = item as MediaEntry
            // This check runs once per entry, before any file work for that entry.
            JobChecks.ensureActive(frame.context)
            val name = entry.name
            val size = entry.size
            val target = File(root, FileNames.sanitize(name))
            // An existing file is kept when the reported size is unknown (0 or less) or matches
            // its length. Example: for size 1000, a 1000-byte target is skipped, while a 900-byte
            // one is copied again.
            if (target.isFile && (size <= 0L || target.length() == size)) {
                skipped.value++
            } else {
                // Data goes to a ".part" file first, so a partly written copy never sits under the
                // final name.
                val temporary = File(root, "${target.name}.part")
                // Any exception, including an unreadable stream, becomes false and is counted as a
                // failure rather than ending the loop.
                val ok = runCatching {
                    val input = appContext.contentResolver.openInputStream(entry.uri)
                        ?: throw IllegalStateException("unreadable")
                    input.use {
                        temporary.outputStream().use { output -> input.copyTo(output) }
                    }
                    // Success requires a non-empty temporary file, the removal of any old target,
                    // and a successful rename.
                    temporary.length() > 0L && (!target.exists() || target.delete()) && temporary.renameTo(target)
                }.getOrDefault(false)
                // This deletes leftovers after a failure. After a successful rename, the file is
                // no longer there.
                temporary.delete()
                if (ok) copied.value++ else failed.value++
            }
            // Example: with 60 entries, progress goes out at indexes 0, 25, 50 and 59, reporting
            // 1, 26, 51 and 60 entries done.
            if (index % 25 == 0 || index == entries.lastIndex) {
                val progress = ImportProgress(
                    next,
                    entries.size,
                    copied.value,
                    skipped.value,
                    failed.value,
                    TextHelpers.titleOf(name, name),
                )
                // Every local is saved before the callback runs, because a suspension returns from
                // this function and the resume rebuilds its state only from the frame.
                frame.savedContext = appContext
                frame.savedCallback = callback
                frame.savedEntries = entries
                frame.savedRoot = root
                frame.savedCopied = copied
                frame.savedSkipped = skipped
                frame.savedFailed = failed
                frame.savedIterator = iterator
                // next is saved rather than index, so a resume continues with the following entry
                // and does not repeat the one just handled.
                frame.savedIndex = next
                frame.label = 1
                val outcome = callback.invoke(progress, frame)
                if (outcome === SuspendMarker.COROUTINE_SUSPENDED) {
                    return outcome
                }
            }
            index = next
        }
        val outcome = MediaIndex.update(listOf(root, CommonHelpers.appDirectory(appContext, "mp4")))
        // Each handled entry adds to exactly one counter, so after a full run copied, skipped and
        // failed add up to the total.
        return MediaImportResult(entries.size, copied.value, skipped.value, failed.value, outcome.value)
    }
}
