/*
 * Activates a licence by passing the settings' API base URL, login and password to the server's
 * member-login call.
 */
package com.zaltazo.ikaraoke

import android.content.Context

fun activateLicenseWithLogin(
    context: Context,
    settings: AdminSettings,
    login: String,
    password: String
): Result<LicenseActivation> = KaraokeServerApi.activateLicenseWithMemberLogin(
    context = context,
    baseUrl = settings.apiBaseUrl,
    login = login,
    password = password
)
