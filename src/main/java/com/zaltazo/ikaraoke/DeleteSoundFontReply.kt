/*
 * Removes a named sound font on the IO dispatcher, clears it from the settings if it was the
 * selected one, and replies to Flutter with the delete's boolean outcome.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteSoundFontReply(
    settings: AdminSettings,
    name: String,
    result: MethodChannel.Result,
    context: Context,
    onSettingsSaved: (AdminSettings) -> Unit,
) {
    val deleted = withContext(Dispatchers.IO) { SoundFontLibrary.delete(context, name) }
    // Clear the selection when the active sound font was removed.
    if (deleted && settings.soundFont == name) {
        normalizeAndPersist(onSettingsSaved, context, settings.copy(soundFont = ""))
    }
    // The reply is sent only after the settings update returns.
    result.success(deleted)
}
