package com.zaltazo.ikaraoke

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import androidx.compose.runtime.mutableStateOf
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalSongsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val kar = "MThd".toByteArray() + byteArrayOf(0, 0, 0, 6, 0, 0, 0, 1, 0, 0x60) +
        "MTrk".toByteArray() + byteArrayOf(0, 0, 0, 4, 0, 0xFF.toByte(), 0x2F, 0)

    private fun song(type: String, name: String, bytes: ByteArray = kar) =
        File(songsFolder(ctx, type).apply { mkdirs() }, name).apply { writeBytes(bytes) }

    /** A document tree over a real folder: a document id is the file's path. */
    class TreeProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(p).apply {
            File(DocumentsContract.getDocumentId(uri)).listFiles()!!.forEach {
                addRow(arrayOf(it.path, it.name, if (it.isDirectory) DocumentsContract.Document.MIME_TYPE_DIR else "", it.length()))
            }
        }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun importLocalSongsCopiesTheTreesSongsUnderCanonicalNamesAndSkipsThemTheSecondTime() {
        val root = File(ctx.cacheDir, "picked/a/b").apply { mkdirs() }.parentFile!!.parentFile!!
        File(root, "a/b/123456_My_Song_-_Band.kar").writeBytes(kar)
        File(root, "clip.MP4").writeBytes(byteArrayOf(1, 2, 3))
        File(root, "notes.txt").writeText("x")
        Robolectric.setupContentProvider(TreeProvider::class.java, "test.tree")
        val tree = DocumentsContract.buildTreeDocumentUri("test.tree", root.path)
        val channel = MethodChannel(BinaryMessenger(), "admin")
        BinaryMessenger.SENT.clear()
        val active = mutableStateOf<Job?>(Job())
        var refreshed = 0
        val import = { Jobs.run { importSongsFromDownload(CompletableDeferred(tree), it, channel, active, ctx) { refreshed++ } } }

        assertEquals(mapOf("found" to 2, "added" to 2, "skipped" to 0, "failed" to 0), import().value)
        assertEquals(setOf("123456 - My Song - Band.kar", "clip.MP4"), songsFolder(ctx, "kar").list()!!.toSet())
        val progress = BinaryMessenger.sentCalls("admin", "downloadProgress").map { it.arguments }
        assertEquals(listOf(1, 2), progress.dropLast(1).map { (it as Map<*, *>)["current"] })
        assertEquals(null, progress.last())
        assertEquals(mapOf("found" to 2, "added" to 0, "skipped" to 2, "failed" to 0), import().value)
        assertTrue(refreshed == 2 && active.value == null)
        assertEquals(null, Jobs.run { importSongsFromDownload(CompletableDeferred<Uri?>().apply { complete(null) }, it, channel, active, ctx) {} }.value)
    }

    @Test
    fun listLocalSongsGivesEachSongWithItsFileSize() {
        song("kar", "123456 - Song - Band.kar")
        song("mp4", "clip.mp4", ByteArray(10))
        val songs = loadedSongs(ctx, ProductionMode.Kar)
        val items = Jobs.run { loadSongItems(it, songs) }.value as List<*>
        assertEquals(listOf("clip" to 10L, "Song" to kar.size.toLong()), items.map { (it as Map<*, *>)["title"] to it["size"] })
    }

    @Test
    fun listSongbookParsesTitleAndArtistFromTheFileName() {
        song("kar", "Yesterday_-_The_Beatles.kar")
        val book = Jobs.run { loadSongList(it, loadedSongs(ctx, ProductionMode.Kar)) }.value
        assertEquals(listOf(mapOf("title" to "Yesterday", "number" to "", "key" to "Yesterday_-_The_Beatles.kar", "artist" to "The Beatles")), book)
    }

    @Test
    fun refreshLocalSongsGivesTheHomeSurfaceTheSongsFoundInTheFolders() {
        song("mp4", "clip.mp4", ByteArray(1))
        val payload = songsPayload(loadedSongs(ctx, ProductionMode.Kar)).single()
        assertEquals(listOf("clip", true, false, true), listOf(payload["title"], payload["isVideo"], payload["isYoutube"], payload["isNew"]))
    }

    @Test
    fun deleteLocalSongsDeletesOnlyFilesInsideTheSongsFolders() {
        song("kar", "a.kar")
        val outside = File(ctx.filesDir, "outside.kar").apply { writeBytes(kar) }
        val forged = loadedSongs(ctx, ProductionMode.Kar).single().let {
            listOf(it, it.copy(uriString = it.uriString + "/../../../../../files/outside.kar"), it.copy(uriString = outside.path))
        }
        val reply = Jobs.run { deleteSongs({ done -> done() }, forged, ctx, it) }
        assertEquals(1, reply.value)
        assertTrue(loadedSongs(ctx, ProductionMode.Kar).isEmpty() && outside.isFile)
    }

    @Test
    fun fixSongFileNamesRenamesToCanonicalNamesAndCountsConflicts() {
        song("kar", "123456_My_Song_-_Band.kar")
        song("kar", "Clean - Name.kar")
        song("kar", "a_b.kar")
        song("kar", "a b.kar")
        song("kar", "x_y.kar.part")
        song("mp4", "clip_one.mp4")
        var refreshed = false
        val reply = Jobs.run { FixSongFileNamesReply({ refreshed = true }, it, ctx) }
        assertEquals(mapOf("renamed" to 2, "unchanged" to 2, "conflicts" to 1), reply.value)
        assertEquals(setOf("123456 - My Song - Band.kar", "Clean - Name.kar", "a_b.kar", "a b.kar", "x_y.kar.part"), songsFolder(ctx, "kar").list()!!.toSet())
        assertTrue(refreshed && File(songsFolder(ctx, "mp4"), "clip one.mp4").isFile)
    }

    @Test
    fun songFileNamingRules() {
        assertEquals("123456 - My Song - Band.kar", SongFileNames.canonical("123456_654321 My_Song -Band.kar"))
        assertEquals("Rock-Roll - A_B_.mid", SongFileNames.canonical("Rock~Roll - A:B?.mid"))
        assertEquals("A - B - C.kar", SongFileNames.canonical("A- B -C.kar"))
        assertEquals("___.kar", SongFileNames.canonical("___.kar"))
        assertEquals("noext", SongFileNames.canonical("noext"))
        assertEquals(KarSongInfo("Song", "Jane Doe"), KarSongInfoParser.parse("Song.kar", listOf("Song", "Artist: Jane Doe")))
        assertEquals(KarSongInfo("Song", ""), KarSongInfoParser.parse("Song.kar", listOf("Song", "Karaoke by X")))
        song("kar", "100000 - A.kar")
        song("kar", "b.mp3")
        song("kar", "c.txt")
        val songs = loadedSongs(ctx, ProductionMode.Kar).map { Triple(it.title, it.songBookNumber, it.mediaType) }
        assertEquals(listOf(Triple("A", "371828", "kar"), Triple("b", "", "mp3")), songs)
    }
}
