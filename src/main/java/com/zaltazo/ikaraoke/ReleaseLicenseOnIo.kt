/*
 * Runs the blocking licence release on the IO dispatcher and hands its Result to the suspending
 * caller.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun releaseLicenseOnIo(
    context: Context,
    settings: AdminSettings,
): Result<Unit> = withContext(Dispatchers.IO) {
    releaseLicense(context, settings)
}
