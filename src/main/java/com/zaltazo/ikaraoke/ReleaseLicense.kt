/*
 * Asks the server API to release the licence held in settings.
 */
package com.zaltazo.ikaraoke

import android.content.Context

fun releaseLicense(
    context: Context,
    settings: AdminSettings,
): Result<Unit> = KaraokeServerApi.releaseLicense(
    context = context,
    settings = settings,
)
