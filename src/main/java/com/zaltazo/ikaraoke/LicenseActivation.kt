/*
 * Groups the four string values that describe one license activation.
 */
package com.zaltazo.ikaraoke

data class LicenseActivation(
    val licenseKey: String,
    val licenseUuid: String,
    val certificate: String,
    val licenseType: String
)
