/*
 * Saves songbook PDF bytes off the main thread and answers the Flutter call with where the file
 * was written, or with a SAVE_FAILED error.
 */
package com.zaltazo.ikaraoke

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveSongbook(
    context: Context,
    bytes: ByteArray,
    name: String,
    result: MethodChannel.Result,
) {
    // Any exception thrown while saving becomes a SAVE_FAILED error with its message, or the
    // fallback text when it has none.
    runCatching {
        withContext(Dispatchers.IO) {
            saveSongbookPdf(context, bytes, name)
        }
    }.onSuccess(result::success)
        .onFailure {
            result.error("SAVE_FAILED", it.message ?: "Could not save the PDF.", null)
        }
}

/**
 * Saves the PDF as "<name> yyyyMMdd-HHmm.pdf", keeping only ASCII letters, digits, space, "_" and
 * "-" of the name ("Songbook" when none are left): into Downloads through MediaStore from API 29,
 * answering "Download/<file>", else into the app's external Downloads folder, answering its path.
 */
internal fun saveSongbookPdf(context: Context, bytes: ByteArray, name: String): String {
    // For example, "Rock & Roll!" loses "&" and "!" and becomes "Rock  Roll" with a double space,
    // because trim only removes spaces at the ends.
    val clean = name.replace(Regex("[^A-Za-z0-9 _-]"), "").trim()
    // Locale.US keeps the stamp in ASCII digits whatever the device locale is.
    val stamp = SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date())
    val fileName = "${clean.ifBlank { "Songbook" }} $stamp.pdf"
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }
        // error() throws IllegalStateException here, and runCatching in saveSongbook reports it as
        // SAVE_FAILED.
        val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            ?: error("Could not create the file in Downloads.")
        val output = context.contentResolver.openOutputStream(uri) ?: error("Could not write the file.")
        output.use { it.write(bytes) }
        return "Download/$fileName"
    }
    // Below API 29 the file goes to app-specific external storage, and when that is unavailable it
    // goes to internal files instead.
    val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
    File(dir, fileName).writeBytes(bytes)
    return dir.absolutePath + "/" + fileName
}
