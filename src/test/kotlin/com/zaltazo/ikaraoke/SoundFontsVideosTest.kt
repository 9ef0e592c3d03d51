package com.zaltazo.ikaraoke

import android.net.Uri
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SoundFontsVideosTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val sf2 = "RIFF".toByteArray() + byteArrayOf(4, 0, 0, 0) + "sfbkLIST".toByteArray()

    /** A picked file: its name is the last segment of its file URI. */
    private fun picked(name: String, bytes: ByteArray): Uri =
        Uri.fromFile(File(File(ctx.cacheDir, "picked").apply { mkdirs() }, name).apply { writeBytes(bytes) })

    @Test
    fun listSoundFontsGivesTheSf2FilesByName() {
        SoundFontLibrary.folder(ctx).mkdirs()
        listOf("b.sf2" to 3, "A.SF2" to 2, "c.txt" to 1).forEach { (n, size) -> File(SoundFontLibrary.folder(ctx), n).writeBytes(ByteArray(size)) }
        val reply = Jobs.run { ListSoundFontsReply(it, ctx) }
        assertEquals(listOf(mapOf("name" to "A.SF2", "size" to 2L), mapOf("name" to "b.sf2", "size" to 3L)), reply.value)
    }

    @Test
    fun importSoundFontsKeepsOnlySf2FilesWithASoundFontHeaderUnderUniqueNames() {
        val uris = listOf(picked("Piano.sf2", sf2), picked("fake.sf2", "RIFF0000WAVE".toByteArray()), picked("short.sf2", "RIFF".toByteArray()), picked("Piano.txt", sf2))
        val import = { list: List<Uri> -> Jobs.run { ImportSoundFontsReply(CompletableDeferred(list), it, ctx) }.value }
        assertEquals(mapOf("added" to 1, "rejected" to 3), import(uris))
        assertEquals(mapOf("added" to 1, "rejected" to 0), import(uris.take(1)))
        assertEquals(mapOf("added" to 0, "rejected" to 0), import(emptyList()))
        assertEquals(listOf("Piano (2).sf2", "Piano.sf2"), SoundFontLibrary.list(ctx).map { it.name })
        assertTrue(File(SoundFontLibrary.folder(ctx), "Piano.sf2").readBytes().contentEquals(sf2))
    }

    @Test
    fun deleteSoundFontClearsTheActiveSoundFontOnly() {
        SoundFontLibrary.folder(ctx).mkdirs()
        listOf("a.sf2", "b.sf2").forEach { File(SoundFontLibrary.folder(ctx), it).writeBytes(sf2) }
        val settings = AdminSettings(soundFont = "a.sf2")
        var saved: AdminSettings? = null
        val delete = { name: String -> Jobs.run { DeleteSoundFontReply(settings, name, it, ctx) { s -> saved = s } }.value }
        assertEquals(true, delete("b.sf2"))
        assertEquals(null, saved)
        assertEquals(false, delete("../b.sf2"))
        assertEquals(true, delete("a.sf2"))
        assertTrue(saved!!.soundFont == "" && KioskPrefs.load(ctx).soundFont == "" && SoundFontLibrary.list(ctx).isEmpty())
    }

    @Test
    fun backgroundsAreImportedUnderUniqueMp4NamesListedAndDeleted() {
        val clip = picked("My clip!.mov", ByteArray(5))
        assertEquals(2, Jobs.run { importPendingVideos(CompletableDeferred(listOf(clip, clip, picked("empty.mp4", ByteArray(0)))), it, ctx) }.value)
        val listed = Jobs.run { sendBackgroundVideoList(it, ctx) }.value
        assertEquals(listOf(mapOf("name" to "My clip_ (2).mp4", "size" to 5L), mapOf("name" to "My clip_.mp4", "size" to 5L)), listed)
        assertEquals(true, Jobs.run { deleteBackgroundVideo(it, ctx, "x/../My clip_.mp4") }.value)
        assertEquals(false, Jobs.run { deleteBackgroundVideo(it, ctx, "My clip_.mp4") }.value)
        assertEquals(listOf("My clip_ (2).mp4"), karBackgroundFolder(ctx).list()!!.toList())
    }

    @Test
    fun pickVideoCopiesTheVideoIntoAppStorageAndSavesItsPath() {
        var saved: AdminSettings? = null
        val pick = { uri: Uri?, kind: String ->
            Jobs.run { uploadVideoAction(CompletableDeferred<Uri?>().apply { complete(uri) }, it, kind, ctx, AdminSettings()) { s -> saved = s } }.value
        }
        val path = pick(picked("intro.mp4", byteArrayOf(1, 2)), "score") as String
        assertEquals(File(ctx.filesDir, "custom_videos/score.mp4").path, path)
        assertTrue(File(path).readBytes().contentEquals(byteArrayOf(1, 2)))
        assertTrue(saved!!.customScoreVideoPath == path && saved!!.customSelectVideoPath == "" && KioskPrefs.load(ctx).customScoreVideoPath == path)
        assertEquals(null, pick(null, "select"))
    }
}
