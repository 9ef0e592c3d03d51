/*
 * Lists stored sound fonts on the IO dispatcher and replies with one map per font, holding its
 * name and sizeBytes value.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun listSoundFontsReply(
    result: MethodChannel.Result,
    context: Context,
) {
    val fonts = withContext(Dispatchers.IO) { SoundFontLibrary.list(context) }
    result.success(fonts.map { mapOf("name" to it.name, "size" to it.sizeBytes) })
}
