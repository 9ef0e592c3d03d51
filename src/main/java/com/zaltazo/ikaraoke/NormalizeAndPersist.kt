package com.zaltazo.ikaraoke

import android.app.Activity
import android.content.Context

/**
 * Brings the kiosk flags in line with the lock switches, saves the settings and hands them on.
 * Maintenance mode turns the app lock and every kiosk flag off and leaves lock task mode; otherwise
 * a locked app turns kiosk enforcement, reopen-on-home and lock task on, and an unlocked one off.
 */
fun normalizeAndPersist(
    onSettingsSaved: (AdminSettings) -> Unit,
    context: Context,
    settings: AdminSettings,
): AdminSettings {
    val updated = when {
        settings.maintenanceMode -> settings.copy(
            appLocked = false, kioskEnforce = false, reopenOnHome = false, lockTaskEnabled = false,
        )
        settings.appLocked -> settings.copy(kioskEnforce = true, reopenOnHome = true, lockTaskEnabled = true)
        else -> settings.copy(kioskEnforce = false, reopenOnHome = false, lockTaskEnabled = false)
    }
    KioskPrefs.save(context, updated)
    onSettingsSaved(updated)
    if (updated.maintenanceMode) {
        runCatching { (context as? Activity)?.stopLockTask() }
    }
    return updated
}
