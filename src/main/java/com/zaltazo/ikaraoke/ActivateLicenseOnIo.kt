/*
 * Runs the blocking member-login licence activation on the IO dispatcher, so a suspending caller's
 * thread is not blocked.
 */
package com.zaltazo.ikaraoke

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun activateLicenseOnIo(
    context: Context,
    settings: AdminSettings,
    login: String,
    password: String,
): Result<LicenseActivation> = withContext(Dispatchers.IO) {
    activateLicenseWithLogin(context, settings, login, password)
}
