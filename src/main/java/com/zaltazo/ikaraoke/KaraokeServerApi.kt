package com.zaltazo.ikaraoke

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each disallowed character becomes one underscore, e.g. "a/b:c.kar" becomes "a_b_c.kar".
 */
internal fun String.sanitizeFilename() = replace(Regex("[^A-Za-z0-9 ._()-]"), "_")

/**
 * Example: "ab-12 cd" becomes "AB12CD".
 */
internal fun String.normalizeLicenseKey(): String = replace(Regex("[^A-Za-z0-9]"), "")
    .uppercase(Locale.US)

/**
 * Every media type other than "kar", in any case, maps to mp4.
 */
internal fun String.defaultSongExtension(): String = if (equals("kar", true)) "kar" else "mp4"

private fun String.toMimeType(): String = if (equals("kar", true)) "audio/midi" else "video/mp4"

internal fun acceptHeaderFor(mediaType: String): String =
    if (mediaType.equals("kar", true)) {
        "audio/midi,audio/kar,application/octet-stream;q=0.9,*/*;q=0.1"
    } else {
        "video/mp4,application/mp4,application/octet-stream;q=0.9,*/*;q=0.1"
    }

/**
 * octet-stream passes for both types; for kar, a .kar, .mid or .midi display name also passes
 * whatever the content type.
 */
internal fun isExpectedContentType(mediaType: String, contentType: String, displayName: String): Boolean =
    contentType.contains("octet-stream") ||
        if (mediaType.equals("kar", true)) {
            contentType.contains("midi") ||
                contentType.contains("kar") ||
                displayName.endsWith(".kar", true) ||
                displayName.endsWith(".mid", true) ||
                displayName.endsWith(".midi", true)
        } else {
            contentType.startsWith("video/") || contentType.contains("mp4")
        }

internal fun File.sha256Hex(): String {
    val digest = MessageDigest.getInstance("SHA-256")
    inputStream().use { input ->
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            digest.update(buffer, 0, read)
        }
    }
    // Gives 64 lowercase hex characters.
    return digest.digest().joinToString("") { "%02x".format(it) }
}

fun isMidiFile(file: File): Boolean = runCatching {
    file.inputStream().use { input ->
        val header = ByteArray(4)
        // A short read or any read error gives false. Only "MThd" or "RIFF" headers count.
        input.read(header) == 4 &&
            ("MThd" == String(header, Charsets.ISO_8859_1) || "RIFF" == String(header, Charsets.ISO_8859_1))
    }
}.getOrDefault(false)

fun buildKarPrivateUri(context: Context, file: File): Uri =
    FileProvider.getUriForFile(context, "${context.packageName}.provider", file)

fun songsFolder(context: Context, mediaType: String): File {
    // Falls back to internal storage when external storage is unavailable.
    val base = context.getExternalFilesDir(null) ?: context.filesDir
    val sub = if (mediaType.equals("kar", true)) "kar" else "mp4"
    val dir = File(base, "iKaraoke/$sub")
    // Runs on every call, but only moves files for kar.
    migrateLegacySongs(context, dir, sub)
    return dir
}

fun karBackgroundFolder(context: Context): File {
    val base = context.getExternalFilesDir(null) ?: context.filesDir
    return File(base, "iKaraoke/bgv/mixed")
}

/**
 * A missing folder gives an empty list; empty files are excluded.
 */
fun karBackgroundFiles(context: Context): List<File> = karBackgroundFolder(context)
    .listFiles()
    ?.filter { it.isFile && it.extension.equals("mp4", true) && it.length() > 0L }
    .orEmpty()

private fun migrateLegacySongs(context: Context, target: File, sub: String) {
    // Move songs from the legacy private folder into the target folder, skipping ones already there.
    if (sub != "kar") return
    val legacy = File(context.filesDir, "karaoke_kar")
    val files = legacy.listFiles()?.filter { it.isFile }.orEmpty()
    if (files.isEmpty()) return
    target.mkdirs()
    files.forEach { file ->
        val dest = File(target, file.name)
        // An existing destination is kept and the legacy copy is left in place. The source is
        // deleted only after a successful copy; a failed copy leaves no partial destination.
        if (!dest.exists()) runCatching { file.copyTo(dest); file.delete() }.onFailure { dest.delete() }
    }
}

/**
 * Keys are dropped and values are kept in iteration order.
 */
internal fun JSONObject.toJsonArray(): JSONArray = JSONArray().also { array ->
    keys().forEach { key ->
        array.put(optJSONObject(key) ?: opt(key))
    }
}
