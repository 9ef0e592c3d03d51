/*
 * Checks the admin channel's songbook PDF methods: picking a PDF, saving it into Downloads,
 * printing and previewing. Each test starts the kiosk with default settings, opens the admin
 * surface with 1234 and checks the reply's value or error code. A pick is answered with Kiosk.pick
 * while a request from Dart.send waits. The print test replaces PrintManager with
 * RecordingPrintManager, then runs the recorded adapter's layout and write callbacks itself.
 */
package com.zaltazo.ikaraoke

import android.content.ContentUris
import android.content.Intent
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
class SongbookPdfTest {
    @After
    fun stop() = Kiosk.stop()

    private val ctx = RuntimeEnvironment.getApplication()
    private val pdf = "%PDF-1.4\n%%EOF\n".toByteArray()

    private fun open() {
        Kiosk.start()
        Kiosk.openAdmin("1234")
    }

    private fun call(method: String, args: Any? = null) = Dart.call(Dart.ADMIN, method, args)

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
        open()
        val reply = Dart.send(Dart.ADMIN, "pickPdf")
        // The picker was asked for PDFs and is answered with a file URI in the cache; the reply is
        // that file's bytes.
        assertEquals("application/pdf", Kiosk.pick(Intent().setData(Uri.fromFile(file))).type)
        Screen.waitFor(10_000) { reply.done }
        assertTrue((reply.value as ByteArray).contentEquals(pdf))
    }

    @Test
    fun savePdfWritesIntoDownloadsUnderTheCleanedNameAndAStamp() {
        open()
        // "Hits & More!" loses & and ! but keeps both spaces, giving "Hits  More", then eight
        // digits, a dash and four digits before .pdf.
        val path = call("savePdf", mapOf("bytes" to pdf, "name" to "Hits & More!")).value as String
        assertTrue(path, Regex("""Download/Hits  More \d{8}-\d{4}\.pdf""").matches(path))
        // In a fresh test the file is the first Downloads row, id 1.
        val saved = ctx.contentResolver.openInputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1))
        assertTrue(saved!!.use { it.readBytes() }.contentEquals(pdf))
        assertEquals("SAVE_FAILED", call("savePdf", mapOf("name" to "x")).code)
    }

    @Test
    @Config(shadows = [RecordingPrintManager::class])
    fun printPdfHandsTheBytesToThePrintService() {
        open()
        assertEquals("PRINT_FAILED", call("printPdf", mapOf("name" to "x")).code)
        val reply = call("printPdf", mapOf("bytes" to pdf, "paper" to "letter", "pages" to 3))
        assertTrue(reply.done && reply.code == null)
        val (name, adapter, attributes) = RecordingPrintManager.job!!
        // The paper value "letter" maps to NA_LETTER, and the job is named Songbook.
        assertEquals("Songbook" to PrintAttributes.MediaSize.NA_LETTER, name to attributes!!.mediaSize)
        var info: PrintDocumentInfo? = null
        // Layout finishes with null old attributes, cancel signal and extras.
        adapter.onLayout(null, attributes, null, object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(i: PrintDocumentInfo, changed: Boolean) { info = i }
        }, null)
        // The document takes the page count passed as "pages", 3.
        assertEquals("Songbook.pdf" to 3, info!!.name to info!!.pageCount)
        val out = File(ctx.cacheDir, "printed.pdf")
        ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY or ParcelFileDescriptor.MODE_CREATE).use {
            // Writing all pages copies the PDF through unchanged.
            adapter.onWrite(arrayOf(PageRange.ALL_PAGES), it, null, object : PrintDocumentAdapter.WriteResultCallback() {})
        }
        assertTrue(out.readBytes().contentEquals(pdf))
    }

    // The host has no PDF renderer: each job is followed to the renderer call and its error reply.
    @Test
    fun openPdfPreviewKeepsThePdfInTheCacheAndOpensItWithTheRenderer() {
        open()
        // The renderer step fails, but the bytes are already written to songbook_preview.pdf in
        // the cache.
        assertEquals("PREVIEW_FAILED", call("openPdfPreview", mapOf("bytes" to pdf)).code)
        assertTrue(File(ctx.cacheDir, "songbook_preview.pdf").readBytes().contentEquals(pdf))
    }

    @Test
    fun renderPdfPageAnswersPreviewFailedWhenThePageCannotBeDrawn() {
        open()
        assertEquals("PREVIEW_FAILED", call("renderPdfPage", mapOf("index" to 0, "width" to 900)).code)
    }
}
