/*
 * Sends a PDF byte array to the platform print service. printPdf picks the paper size and hands
 * PrintManager a PdfAdapter holding the bytes, and the service then calls onLayout and onWrite on
 * that adapter.
 */
package com.zaltazo.ikaraoke

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import java.io.FileOutputStream

/** Prints PDF bytes through Android's print service. */
object PrintSupport {
    /** [pages] of 0 or less leaves the page count to the print service. */
    fun printPdf(activity: Activity, bytes: ByteArray, name: String, paper: String, pages: Int) {
        val manager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // Only a paper name equal to "letter" in any case, such as "Letter", selects NA_LETTER;
        // any other name, such as "legal", gives ISO_A4.
        val media = if (paper.equals("letter", true)) PrintAttributes.MediaSize.NA_LETTER else PrintAttributes.MediaSize.ISO_A4
        manager.print(name, PdfAdapter(bytes, "$name.pdf", pages), PrintAttributes.Builder().setMediaSize(media).build())
    }

    private class PdfAdapter(val bytes: ByteArray, val fileName: String, val pages: Int) : PrintDocumentAdapter() {
        override fun onLayout(
            oldAttributes: PrintAttributes?,
            newAttributes: PrintAttributes,
            cancellationSignal: CancellationSignal?,
            callback: LayoutResultCallback,
            extras: Bundle?,
        ) {
            // A cancelled layout reports cancellation at once and builds no document info.
            if (cancellationSignal?.isCanceled == true) return callback.onLayoutCancelled()
            val info = PrintDocumentInfo.Builder(fileName)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(if (pages > 0) pages else PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build()
            // The layout counts as changed only when the new attributes differ from the old ones;
            // a first layout with null old attributes always counts as changed.
            callback.onLayoutFinished(info, newAttributes != oldAttributes)
        }

        override fun onWrite(
            pageRanges: Array<out PageRange>,
            destination: ParcelFileDescriptor,
            cancellationSignal: CancellationSignal?,
            callback: WriteResultCallback,
        ) {
            // The whole byte array is written whatever pageRanges asks for, so ALL_PAGES is
            // reported; any write exception passes its message to onWriteFailed.
            runCatching { FileOutputStream(destination.fileDescriptor).use { it.write(bytes) } }
                .onSuccess { callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES)) }
                .onFailure { callback.onWriteFailed(it.message) }
        }
    }
}
