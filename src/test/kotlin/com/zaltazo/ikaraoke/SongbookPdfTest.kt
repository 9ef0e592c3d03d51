package com.zaltazo.ikaraoke

import android.app.Activity
import android.content.ContentUris
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintJob
import android.print.PrintManager
import android.provider.MediaStore
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
class SongbookPdfTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val pdf = "%PDF-1.4\n%%EOF\n".toByteArray()

    /** The print service's side: keeps the job it is handed. */
    @Implements(PrintManager::class)
    class RecordingPrintManager {
        @Implementation
        fun print(name: String, adapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
            job = Triple(name, adapter, attributes)
            return null
        }

        companion object { var job: Triple<String, PrintDocumentAdapter, PrintAttributes?>? = null }
    }

    @Test
    fun pickPdfAnswersThePickedFilesBytes() {
        val file = File(ctx.cacheDir, "book.pdf").apply { writeBytes(pdf) }
        val pick = { uri: Uri? -> Jobs.run { pickPdf(CompletableDeferred<Uri?>().apply { complete(uri) }, it, ctx) }.value }
        assertTrue((pick(Uri.fromFile(file)) as ByteArray).contentEquals(pdf))
        assertEquals(null, pick(null))
    }

    @Test
    fun savePdfWritesIntoDownloadsUnderTheCleanedNameAndAStamp() {
        val resolver = shadowOf(ctx.contentResolver)
        val reply = Jobs.run { saveSongbook(ctx, pdf, "Hits & More!", it) }
        assertTrue(reply.value as String, Regex("""Download/Hits  More \d{8}-\d{4}\.pdf""").matches(reply.value as String))
        val values = resolver.insertStatements.single().contentValues
        assertEquals(listOf((reply.value as String).removePrefix("Download/"), "application/pdf", "Download"),
            listOf("_display_name", "mime_type", "relative_path").map { values.getAsString(it) })
        val saved = ctx.contentResolver.openInputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1))
        assertTrue(saved!!.use { it.readBytes() }.contentEquals(pdf))
    }

    @Test
    @Config(shadows = [RecordingPrintManager::class])
    fun printPdfHandsTheBytesToThePrintService() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PrintSupport.printPdf(activity, pdf, "Songbook", "letter", 3)
        val (name, adapter, attributes) = RecordingPrintManager.job!!
        assertEquals("Songbook" to PrintAttributes.MediaSize.NA_LETTER, name to attributes!!.mediaSize)
        var info: PrintDocumentInfo? = null
        adapter.onLayout(null, attributes, null, object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(i: PrintDocumentInfo, changed: Boolean) { info = i }
        }, null)
        assertEquals("Songbook.pdf" to 3, info!!.name to info!!.pageCount)
        val out = File(ctx.cacheDir, "printed.pdf")
        var pages: Array<out PageRange>? = null
        ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY or ParcelFileDescriptor.MODE_CREATE).use {
            adapter.onWrite(arrayOf(PageRange.ALL_PAGES), it, null, object : PrintDocumentAdapter.WriteResultCallback() {
                override fun onWriteFinished(written: Array<out PageRange>) { pages = written }
            })
        }
        assertTrue(out.readBytes().contentEquals(pdf) && pages!!.single() == PageRange.ALL_PAGES)
    }

    // The host has no PDF renderer: each job is followed to the renderer call and its error reply.
    @Test
    fun openPdfPreviewKeepsThePdfInTheCacheAndOpensItWithTheRenderer() {
        val reply = Jobs.run { previewSongbookPdf(ctx, pdf, it) }
        assertTrue(File(ctx.cacheDir, "songbook_preview.pdf").readBytes().contentEquals(pdf))
        assertEquals("PREVIEW_FAILED", reply.code)
    }

    @Test
    fun renderPdfPageAnswersPreviewFailedWhenThePageCannotBeDrawn() {
        assertEquals("PREVIEW_FAILED", Jobs.run { renderPreviewPage(ctx, 0, 900, it) }.code)
    }
}
