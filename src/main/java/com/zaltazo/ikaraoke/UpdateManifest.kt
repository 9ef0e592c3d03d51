/*
 * Holds one update description: target version, APK location and checksum, changelog, and install
 * rules, with defaults for every optional field.
 */
package com.zaltazo.ikaraoke

data class UpdateManifest(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sha256: String = "",
    val changelog: String = "",
    val mandatory: Boolean = false,
    val minSupportedVersionCode: Int = 0,
    val sizeBytes: Long = 0,
) {
    /** Aliases for versionName, apkUrl and changelog. */
    val version: String get() = versionName
    val url: String get() = apkUrl
    val notes: String get() = changelog
}
