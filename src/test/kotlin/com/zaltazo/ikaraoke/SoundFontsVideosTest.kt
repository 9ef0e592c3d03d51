/*
 * Checks the admin channel's sound-font and background-video libraries, the per-kind custom video
 * pick and removal, and the SoundFontLibrary and BackgroundVideos imports called directly. Tests
 * seed files into the library folders or the cache's picked folder, then open the admin surface
 * with the given settings and their password. They check reply values, folder contents, saved
 * KioskPrefs and the admin status push. Picks are answered with Kiosk.pick while a request from
 * Dart.send waits up to ten seconds.
 */
package com.zaltazo.ikaraoke

import android.content.Intent
import android.net.Uri
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SoundFontsVideosTest {
    @After
    fun stop() = Kiosk.stop()

    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Sixteen bytes: RIFF, four bytes, then sfbk and LIST; a RIFF file with WAVE in the sfbk place
     * is rejected on import.
     */
    private val sf2 = "RIFF".toByteArray() + byteArrayOf(4, 0, 0, 0) + "sfbkLIST".toByteArray()

    private fun open(settings: AdminSettings = AdminSettings()) {
        Kiosk.start(settings)
        Kiosk.openAdmin(settings.adminPassword)
    }

    private fun call(method: String, args: Any? = null) = Dart.call(Dart.ADMIN, method, args)

    /** A picked file: its name is the last segment of its file URI. */
    private fun picked(name: String, bytes: ByteArray): Uri =
        Uri.fromFile(File(File(ctx.cacheDir, "picked").apply { mkdirs() }, name).apply { writeBytes(bytes) })

    /**
     * Writes zero-filled files of the given sizes, making the folder first, so listings have known
     * sizes.
     */
    private fun files(folder: File, vararg named: Pair<String, Int>) =
        named.forEach { (name, size) -> File(folder.apply { mkdirs() }, name).writeBytes(ByteArray(size)) }

    /** [method] with its picker answered by [uris] as a multiple-document pick. */
    private fun pickMany(method: String, vararg uris: Uri): Dart.Reply {
        val reply = Dart.send(Dart.ADMIN, method)
        // All URIs come back in one multiple-document answer.
        Kiosk.pick(Kiosk.picked(uris.toList()))
        Screen.waitFor(10_000) { reply.done }
        return reply
    }

    @Test
    fun listSoundFontsGivesTheSf2FilesByName() {
        files(SoundFontLibrary.folder(ctx), "b.sf2" to 3, "A.SF2" to 2, "c.txt" to 1)
        open()
        // A.SF2 counts despite the uppercase extension, c.txt is left out and sizes come back as
        // Long.
        assertEquals(listOf(mapOf("name" to "A.SF2", "size" to 2L), mapOf("name" to "b.sf2", "size" to 3L)), call("listSoundFonts").value)
    }

    @Test
    fun importSoundFontsKeepsTheFilesWithASoundFontHeader() {
        open()
        val reply = pickMany("importSoundFonts", picked("Piano.sf2", sf2), picked("fake.sf2", "RIFF0000WAVE".toByteArray()))
        assertEquals(mapOf("added" to 1, "rejected" to 1), reply.value)
        assertEquals(listOf("Piano.sf2"), SoundFontLibrary.list(ctx).map { it.name })
    }

    @Test
    fun deleteSoundFontClearsTheActiveSoundFont() {
        files(SoundFontLibrary.folder(ctx), "a.sf2" to 1, "b.sf2" to 1)
        open(AdminSettings(soundFont = "a.sf2"))
        // The first delete answers true; the second finds no file and answers false.
        assertEquals(true, call("deleteSoundFont", mapOf("name" to "a.sf2")).value)
        assertEquals(false, call("deleteSoundFont", mapOf("name" to "a.sf2")).value)
        // Deleting the active font also empties the saved choice and the status entry.
        assertEquals("", KioskPrefs.load(ctx).soundFont)
        assertEquals("", Dart.last<Map<String, Any?>>(Dart.ADMIN, "status")!!["soundFont"])
        assertEquals(listOf("b.sf2"), SoundFontLibrary.list(ctx).map { it.name })
    }

    @Test
    fun listBackgroundsGivesTheVideosByName() {
        files(karBackgroundFolder(ctx), "b.mp4" to 3, "A.mp4" to 2)
        open()
        assertEquals(listOf(mapOf("name" to "A.mp4", "size" to 2L), mapOf("name" to "b.mp4", "size" to 3L)), call("listBackgrounds").value)
    }

    @Test
    fun importBackgroundsCopiesThePickedVideosAsMp4() {
        open()
        // "My clip!.mov" becomes "My clip_.mp4", as ! turns to _ and the extension to .mp4; the
        // empty file is not copied, so the count is 1.
        assertEquals(1, pickMany("importBackgrounds", picked("My clip!.mov", ByteArray(5)), picked("empty.mp4", ByteArray(0))).value)
        assertEquals(listOf("My clip_.mp4"), karBackgroundFolder(ctx).list()!!.toList())
    }

    @Test
    fun deleteBackgroundDeletesOnlyInsideTheBackgroundFolder() {
        files(karBackgroundFolder(ctx), "a.mp4" to 1)
        val outside = File(ctx.filesDir, "a.mp4").apply { writeBytes(ByteArray(1)) }
        open()
        // ../../a.mp4 ends up deleting the folder's own a.mp4 and answers true, so the plain a.mp4
        // after it finds nothing; the same-named file outside stays.
        assertEquals(true, call("deleteBackground", mapOf("name" to "../../a.mp4")).value)
        assertEquals(false, call("deleteBackground", mapOf("name" to "a.mp4")).value)
        assertTrue(outside.isFile)
    }

    @Test
    fun pickVideoCopiesTheVideoIntoAppStorageAndSavesItsPathByKind() {
        open(AdminSettings(appLocked = true, kioskEnforce = true))
        for ((kind, file) in listOf("score" to "score.mp4", "select" to "select_song.mp4")) {
            val reply = Dart.send(Dart.ADMIN, "pickVideo", mapOf("kind" to kind))
            // A locked kiosk lets the picker stay in front.
            assertTrue(KioskPrefs.load(ctx).externalActivityAllowUntilMs > System.currentTimeMillis())
            // The picked name intro.mp4 is dropped: score is saved as score.mp4 and select as
            // select_song.mp4 in custom_videos, and that path is the reply.
            assertEquals("video/mp4", Kiosk.pick(Intent().setData(picked("intro.mp4", byteArrayOf(1, 2)))).type)
            Screen.waitFor(10_000) { reply.done }
            assertEquals(File(ctx.filesDir, "custom_videos/$file").path, reply.value)
            assertTrue(File(reply.value as String).readBytes().contentEquals(byteArrayOf(1, 2)))
        }
        Screen.settle(300)
        val saved = KioskPrefs.load(ctx)
        assertTrue(saved.customScoreVideoPath.endsWith("score.mp4") && saved.customSelectVideoPath.endsWith("select_song.mp4"))
        // Status holds the file name of the saved path.
        assertEquals("select_song.mp4", Dart.last<Map<String, Any?>>(Dart.ADMIN, "status")!!["customSelectVideoName"])
    }

    @Test
    fun removeVideoDeletesTheKindsVideoAndClearsItsPath() {
        val video = { name: String -> File(ctx.filesDir, name).apply { writeBytes(ByteArray(1)) }.path }
        open(AdminSettings(customScoreVideoPath = video("score.mp4"), customSelectVideoPath = video("select.mp4")))
        val status = call("removeVideo", mapOf("kind" to "score")).value as Map<*, *>
        // The removed kind's name is empty, the other kind keeps its own, and the file itself is
        // deleted.
        assertEquals("" to "select.mp4", status["customScoreVideoName"] to status["customSelectVideoName"])
        assertEquals("", KioskPrefs.load(ctx).customScoreVideoPath)
        assertTrue(!File(ctx.filesDir, "score.mp4").exists())
    }

    @Test
    fun importsGiveUniqueNamesAndSoundFontsNeedTheirHeader() {
        val piano = picked("Piano.sf2", sf2)
        val rejected = listOf(picked("short.sf2", "RIFF".toByteArray()), picked("Piano.txt", sf2))
        // The pair is added and rejected: both Piano.sf2 copies are added, while short.sf2 (only
        // RIFF) and Piano.txt (right header, wrong extension) are rejected.
        assertEquals(2 to 2, SoundFontLibrary.import(ctx, listOf(piano, piano) + rejected))
        // The second copy is numbered "Piano (2).sf2" and lists first, as a space sorts before a
        // dot.
        assertEquals(listOf("Piano (2).sf2", "Piano.sf2"), SoundFontLibrary.list(ctx).map { it.name })
        assertTrue(File(SoundFontLibrary.folder(ctx), "Piano.sf2").readBytes().contentEquals(sf2))
        val clip = picked("clip.mp4", ByteArray(5))
        // Background imports also keep both copies, numbering the second "clip (2).mp4".
        assertEquals(2, BackgroundVideos.import(ctx, listOf(clip, clip)))
        assertEquals(listOf("clip (2).mp4", "clip.mp4"), BackgroundVideos.list(ctx).map { it.name })
    }
}
