/*
 * Fetches the server song list from the admin-set API base URL, using the production mode's server
 * media type.
 */
package com.zaltazo.ikaraoke

fun fetchServerSongs(
    settings: AdminSettings,
    productionMode: ProductionMode,
) = KaraokeServerApi.fetchServerSongs(
    settings.apiBaseUrl,
    productionMode.serverMediaType,
)
