/*
 * Device admin receiver that MainActivity names as its admin component for lock task setup; it
 * only shows a short toast when admin rights are enabled or disabled.
 */
package com.zaltazo.ikaraoke;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public final class KioskDeviceAdminReceiver extends DeviceAdminReceiver {
    @Override
    public final void onEnabled(Context context, Intent intent) { Toast.makeText(context, "Karaoke device admin enabled", Toast.LENGTH_SHORT).show(); }
    @Override
    public final void onDisabled(Context context, Intent intent) { Toast.makeText(context, "Karaoke device admin disabled", Toast.LENGTH_SHORT).show(); }
}
