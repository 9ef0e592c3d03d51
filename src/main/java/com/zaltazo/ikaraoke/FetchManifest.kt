/*
 * Gets the latest update manifest from the settings' API base URL.
 */
package com.zaltazo.ikaraoke

fun fetchManifest(settings: AdminSettings): Result<UpdateManifest> =
    KaraokeServerApi.fetchLatestUpdate(settings.apiBaseUrl)
