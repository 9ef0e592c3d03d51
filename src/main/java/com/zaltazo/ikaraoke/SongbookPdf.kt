package com.zaltazo.ikaraoke

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.ByteArrayOutputStream
import java.io.File

/** The songbook PDF under preview, kept in one cache file that every preview overwrites. */
object SongbookPdf {
    private fun file(context: Context) = File(context.cacheDir, "songbook_preview.pdf")

    private fun <T> withRenderer(context: Context, block: (PdfRenderer) -> T): T =
        ParcelFileDescriptor.open(file(context), ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            PdfRenderer(descriptor).use(block)
        }

    /** Writes the PDF and answers its page count with the size of the first page. */
    fun open(context: Context, bytes: ByteArray): Map<String, Int> {
        file(context).writeBytes(bytes)
        return withRenderer(context) { renderer ->
            renderer.openPage(0).use { page ->
                mapOf("pages" to renderer.pageCount, "width" to page.width, "height" to page.height)
            }
        }
    }

    /** Draws page [index] of the open PDF [width] pixels wide on white and answers it as PNG. */
    fun render(context: Context, index: Int, width: Int): ByteArray = withRenderer(context) { renderer ->
        renderer.openPage(index).use { page ->
            val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.WHITE)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        }
    }
}
