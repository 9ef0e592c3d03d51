package com.zaltazo.ikaraoke

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ServerMediaDownload

/** The server's sound fonts (kind 0) or background videos (kind 1), replied as [{name, size, url}]. */
internal suspend fun listServerMedia(settings: AdminSettings, result: MethodChannel.Result, kind: Int) {
    val (endpoint, arrayName) = if (kind == 0) "karaoke/soundfonts" to "soundfonts" else "karaoke/backgrounds" to "backgrounds"
    withContext(Dispatchers.IO) { KaraokeServerApi.fetchFileList(settings.apiBaseUrl, endpoint, arrayName) }
        .onSuccess { files -> result.success(files.map { mapOf("name" to it.name, "size" to it.size, "url" to it.downloadUrl) }) }
        .onFailure { result.error("SERVER_FILES_FAILED", it.message ?: "Server file list failed.", null) }
}

/** Saves one server sound font (kind 0) or background video (kind 1) through ServerMediaDownload and replies its name. */
internal suspend fun downloadServerMedia(context: Context, file: KaraokeServerApi.RemoteFile, result: MethodChannel.Result, kind: Int) {
    @Suppress("UNCHECKED_CAST")
    val importer = ServerMediaDownload(context, file, null, kind) as suspend CoroutineScope.() -> Any?
    when (val saved = withContext(Dispatchers.IO, importer)) {
        is Throwable -> result.error("DOWNLOAD_FAILED", saved.message ?: "Download failed.", null)
        else -> result.success(saved)
    }
}
