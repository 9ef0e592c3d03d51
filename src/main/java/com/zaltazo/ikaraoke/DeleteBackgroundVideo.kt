/*
 * Deletes the named background video on the IO dispatcher, then passes the value returned by
 * delete straight back to the Flutter caller.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteBackgroundVideo(
    result: MethodChannel.Result,
    context: Context,
    name: String,
) {
    val ok = withContext(Dispatchers.IO) { BackgroundVideos.delete(context, name) }
    result.success(ok)
}
