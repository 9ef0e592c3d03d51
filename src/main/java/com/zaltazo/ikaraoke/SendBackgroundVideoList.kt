/*
 * Reads the background video list on the IO dispatcher and returns it to Flutter.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendBackgroundVideoList(
    result: MethodChannel.Result,
    context: Context,
) {
    val list = withContext(Dispatchers.IO) { BackgroundVideos.list(context) }
    // Each entry becomes a plain map with keys name and size, so the channel codec can encode it.
    result.success(list.map { mapOf("name" to it.name, "size" to it.sizeBytes) })
}
