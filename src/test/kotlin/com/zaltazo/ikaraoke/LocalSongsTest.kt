/*
 * Robolectric tests of the admin channel's local-song calls (import, list, songbook, refresh,
 * delete, renaming) and of the song-file helpers they rest on. Most tests write small KAR files
 * into songsFolder, start the kiosk, open the admin with the PIN and make calls through Dart.call,
 * then check the reply and the last "songs" push the home channel received. The import tests
 * answer the folder picker with a tree URI served by TreeProvider over a real cache folder. stop()
 * runs after each test, so the next start builds a fresh activity.
 */
package com.zaltazo.ikaraoke

import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import io.flutter.plugin.common.BinaryMessenger
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalSongsTest {
    /**
     * Ends the activity after each test so its composition lets go of the channels before the next
     * test starts one.
     */
    @After
    fun stop() = Kiosk.stop()

    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * The file always gets KAR bytes from Kiosk.kar, even when the name ends in .mp3 or .txt. Only
     * the folder depends on type.
     */
    private fun song(name: String, type: String = "kar") = Kiosk.kar(File(songsFolder(ctx, type), name))

    /**
     * Admin calls need the admin surface open, so the tests call this first. Kiosk.start also
     * waits for the second "songs" push, so files written before it are already loaded.
     */
    private fun open() {
        Kiosk.start()
        Kiosk.openAdmin("1234")
    }

    private fun call(method: String, args: Any? = null) = Dart.call(Dart.ADMIN, method, args)

    /**
     * The !! fails the test at once if the app never pushed "songs" on the home channel.
     */
    private fun homeSongs() = Dart.last<List<Map<String, Any?>>>(Dart.HOME, "songs")!!

    /** importLocalSongs with its folder picker answered by [tree] (null: cancelled). */
    private fun import(tree: Uri?): Dart.Reply {
        // The call is sent without waiting, because its reply only comes after the picker is
        // answered. Waiting first would block until the timeout.
        val reply = Dart.send(Dart.ADMIN, "importLocalSongs")
        // A null tree becomes a null intent, which Kiosk.pick answers as RESULT_CANCELED.
        Kiosk.pick(tree?.let { Intent().setData(it) })
        Screen.waitFor(10_000) { reply.done }
        // The extra 300 ms lets the progress and home pushes that follow the reply arrive before
        // the test reads them.
        Screen.settle(300)
        return reply
    }

    @Test
    fun importLocalSongsCopiesTheFoldersSongsReportsProgressAndTheHomeGetsThem() {
        // The tree holds a KAR in the subfolder "a" with underscores in its name, an upper-case
        // .MP4 and a .txt. The expected "found" of 2 shows that the subfolder is searched, the
        // upper-case extension counts and the text file does not.
        val root = File(ctx.cacheDir, "picked")
        Kiosk.kar(File(root, "a/123456_My_Song_-_Band.kar"))
        File(root, "clip.MP4").writeBytes(byteArrayOf(1, 2, 3))
        File(root, "notes.txt").writeText("x")
        // Registers TreeProvider under the authority "test.tree". The tree's document id is
        // root.path, so the app reads the real folder through it.
        Robolectric.setupContentProvider(TreeProvider::class.java, "test.tree")
        val tree = DocumentsContract.buildTreeDocumentUri("test.tree", root.path)
        open()
        assertEquals(mapOf("found" to 2, "added" to 2, "skipped" to 0, "failed" to 0), import(tree).value)
        // The KAR lands under its canonical name, and the clip keeps its name in the same "kar"
        // folder.
        assertEquals(setOf("123456 - My Song - Band.kar", "clip.MP4"), songsFolder(ctx, "kar").list()!!.toSet())
        val progress = BinaryMessenger.sentCalls(Dart.ADMIN, "downloadProgress").map { it.arguments as Map<*, *>? }
        // One progress call is made per copied file (current 1, then 2), followed by a call with
        // null arguments.
        assertEquals(listOf(1, 2, null), progress.map { it?.get("current") })
        // Importing the same tree again finds both files already present, so both count as skipped
        // and nothing is copied.
        assertEquals(mapOf("found" to 2, "added" to 0, "skipped" to 2, "failed" to 0), import(tree).value)
        // The home list is read after closeAdmin. The title "My Song" comes from the canonical
        // name, and "clip" is the file name without its extension.
        call("closeAdmin")
        assertEquals(setOf("My Song", "clip"), homeSongs().map { it["title"] }.toSet())
    }

    @Test
    fun aCancelledPickerAnswersNullAndCancelDownloadDuringAnImportAnswersZeros() {
        open()
        // A cancelled picker still completes the reply, with a null value and no error code.
        assertEquals(Triple(true, null, null), import(null).let { Triple(it.done, it.value, it.code) })
        val reply = Dart.send(Dart.ADMIN, "importLocalSongs")
        // The picker is never answered here. cancelDownload alone ends the pending import, and its
        // counts are all zero.
        call("cancelDownload")
        Screen.waitFor(2_000) { reply.done }
        assertEquals(mapOf("found" to 0, "added" to 0, "skipped" to 0, "failed" to 0), reply.value)
    }

    @Test
    fun listLocalSongsGivesEachSongWithItsFileSize() {
        val kar = song("123456 - Song - Band.kar")
        // The mp4 folder may not exist yet, hence mkdirs. The 10 bytes give the size the list must
        // report.
        File(songsFolder(ctx, "mp4").apply { mkdirs() }, "clip.mp4").writeBytes(ByteArray(10))
        open()
        val items = call("listLocalSongs").value as List<*>
        // The clip is listed before the KAR song. "size" is the file length in bytes.
        assertEquals(listOf("clip" to 10L, "Song" to kar.length()), items.map { (it as Map<*, *>)["title"] to it["size"] })
    }

    @Test
    fun listSongbookParsesTitleAndArtistFromTheFileName() {
        song("Yesterday_-_The_Beatles.kar")
        open()
        // A name with no leading digits gives an empty "number". "key" is the file name exactly as
        // stored.
        assertEquals(listOf(mapOf("title" to "Yesterday", "number" to "", "key" to "Yesterday_-_The_Beatles.kar", "artist" to "The Beatles")),
            call("listSongbook").value)
    }

    @Test
    fun refreshLocalSongsGivesTheHomeSurfaceTheSongsNowInTheFolders() {
        open()
        // The song is written after start, so the home list stays empty until refreshLocalSongs
        // rescans the folders.
        assertTrue(homeSongs().isEmpty())
        song("000101 - New Song - Band.kar")
        assertTrue(call("refreshLocalSongs").done)
        call("closeAdmin")
        assertEquals(listOf("New Song"), homeSongs().map { it["title"] })
    }

    @Test
    fun deleteLocalSongsDeletesTheChosenSongsAndTheHomeGetsTheRest() {
        val first = song("000101 - First - Band.kar")
        song("000102 - Second - Band.kar")
        open()
        val id = homeSongs().single { it["title"] == "First" }["id"]
        // The id 999 matches no song, so the reply counts only the one file actually deleted.
        assertEquals(1, call("deleteLocalSongs", mapOf("ids" to listOf(id, 999))).value)
        assertTrue(!first.exists())
        call("closeAdmin")
        assertEquals(listOf("Second"), homeSongs().map { it["title"] })
    }

    @Test
    fun fixSongFileNamesRenamesToCanonicalNamesAndCountsConflicts() {
        song("123456_My_Song_-_Band.kar")
        song("a_b.kar")
        song("a b.kar")
        open()
        // The three files give one count each. The listing below shows that only the first file
        // was renamed; the other two keep their names.
        assertEquals(mapOf("renamed" to 1, "unchanged" to 1, "conflicts" to 1), call("fixSongFileNames").value)
        assertEquals(setOf("123456 - My Song - Band.kar", "a_b.kar", "a b.kar"), songsFolder(ctx, "kar").list()!!.toSet())
        call("closeAdmin")
        assertTrue("My Song" in homeSongs().map { it["title"] })
    }

    @Test
    fun deleteTouchesOnlyFilesInsideTheSongsFolders() {
        song("a.kar")
        // A real KAR placed in filesDir, outside every songs folder.
        val outside = Kiosk.kar(File(ctx.filesDir, "outside.kar"))
        val forged = loadedSongs(ctx, ProductionMode.Kar).single().let {
            // Three entries: the real song, a copy whose URI climbs out with "../" to outside.kar,
            // and a copy pointing straight at outside.kar.
            listOf(it, it.copy(uriString = it.uriString + "/../../../../../files/outside.kar"), it.copy(uriString = outside.path))
        }
        assertEquals(1, countDeleted(forged, ctx))
        // Only the real song goes. The songs folder ends up empty and outside.kar still exists.
        assertTrue(loadedSongs(ctx, ProductionMode.Kar).isEmpty() && outside.isFile)
    }

    @Test
    fun songFileNamingRules() {
        // The second number is dropped, underscores become spaces and " - " separates the parts.
        assertEquals("123456 - My Song - Band.kar", SongFileNames.canonical("123456_654321 My_Song -Band.kar"))
        // "~" becomes "-", while ":" and "?" become "_".
        assertEquals("Rock-Roll - A_B_.mid", SongFileNames.canonical("Rock~Roll - A:B?.mid"))
        assertEquals("A - B - C.kar", SongFileNames.canonical("A- B -C.kar"))
        // A name made only of underscores, and a name with no extension, come back unchanged.
        assertEquals("___.kar", SongFileNames.canonical("___.kar"))
        assertEquals("noext", SongFileNames.canonical("noext"))
        // The artist is taken from an "Artist:" line; a "Karaoke by" line gives an empty artist.
        assertEquals(KarSongInfo("Song", "Jane Doe"), KarSongInfoParser.parse("Song.kar", listOf("Song", "Artist: Jane Doe")))
        assertEquals(KarSongInfo("Song", ""), KarSongInfoParser.parse("Song.kar", listOf("Song", "Karaoke by X")))
        song("100000 - A.kar")
        song("b.mp3")
        song("c.txt")
        val songs = loadedSongs(ctx, ProductionMode.Kar).map { Triple(it.title, it.songBookNumber, it.mediaType) }
        // The .txt file is not loaded, and the .mp3 gets mediaType "mp3" with an empty number. The
        // number reported for "A" differs from the file name's leading digits.
        assertEquals(listOf(Triple("A", "371828", "kar"), Triple("b", "", "mp3")), songs)
    }
}
