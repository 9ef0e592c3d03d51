/*
 * Passes the entered key and the configured API base URL to KaraokeServerApi to verify and
 * activate a license.
 */
package com.zaltazo.ikaraoke

import android.content.Context

fun verifyLicenseKey(
    context: Context,
    settings: AdminSettings,
    enteredKey: String,
): Result<LicenseActivation> =
    KaraokeServerApi.verifyAndActivateLicense(context, settings.apiBaseUrl, enteredKey)
