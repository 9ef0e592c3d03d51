/*
 * Hosts the karaoke screen and enforces kiosk behaviour. onCreate applies the stored screen mode,
 * creates the Bluetooth client and sets the Compose content. onResume reconnects to a bound device
 * and enters or leaves lock task mode according to the saved settings, and onDestroy tears down
 * the web view and the Bluetooth connection. The web view, its overlay and the drawer are tracked
 * in fields and observable state, which closeWebView and applyDrawerState keep consistent. When
 * the user leaves the app, the activity is brought back unless a stored deadline still allows
 * leaving.
 */
package com.zaltazo.ikaraoke;

import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Objects;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.activity.compose.ComponentActivityKt;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.ui.platform.ComposeView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.BleStateListener;
import unnamed.BringToFrontTask;
import unnamed.KaraokeBluetoothClient;
import unnamed.LockTaskHelper;
import unnamed.ScreenPolicy;

public final class MainActivity extends ComponentActivity {
    /**
     * Cleared by the permission launcher callback once the dialog returns.
     */
    public boolean permissionRequestPending;
    public int bottomMargin;
    /**
     * Right margin given to the web view whenever the drawer is not Closed; it is 0 when Closed.
     */
    public int rightMarginVisible;
    public WebView webView;
    public FrameLayout overlayContainer;
    public ComposeView controlsView;
    public ComposeView panelView;
    /**
     * URL of the page now open; loadedUrlState mirrors it as observable state, and closeWebView
     * clears both.
     */
    public String loadedUrl;
    public final MutableState<String> loadedUrlState = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
    /**
     * Observable drawer mode; applyDrawerState updates it together with the controls' visibility
     * and the web view's margins.
     */
    public final MutableState<YouTubePanelMode> drawerState = SnapshotStateKt.mutableStateOf(YouTubePanelMode.Closed, SnapshotStateKt.structuralEqualityPolicy());
    public final MutableState<EspBleSnapshot> espState = SnapshotStateKt.mutableStateOf(new EspBleSnapshot(), SnapshotStateKt.structuralEqualityPolicy());
    /**
     * Assigned in onCreate and read through requireBleManager.
     */
    public KaraokeBluetoothClient bleManager;
    public final ActivityResultLauncher<String[]> permissionLauncher;

    public MainActivity() {
        // Registered before STARTED; the callback ends the pause kept while the dialog shows.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                granted -> permissionRequestPending = false);
    }

    /**
     * 60000 ms is one minute.
     */
    public static void allowLeavingKioskForOneMinute(MainActivity mainActivity) {
        mainActivity.allowLeavingKiosk(60000L);
    }

    // Saves the settings with a new deadline of now plus the given delay.
    public final void allowLeavingKiosk(long durationMs) {
        // The deadline argument is the current time plus the delay, and onUserLeaveHint compares
        // it with the clock. For a call at 1,000,000 ms with 60000, the deadline is 1,060,000, and
        // leave hints before that time are ignored.
        KioskPrefs.INSTANCE.save(this,
                AdminSettings.copy(KioskPrefs.INSTANCE.load(this), null, null, null, null, null, null, 0L, 0L, false, null, null, null, null, 0L, false, 0, 0,
                false, 0, 0, false, false, false, false, false, System.currentTimeMillis() + durationMs, 0, 0, 0, 0, 0, 0, false,
                0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0, 0, null,
                0, -33554433, 16777215));
    }

    public final KaraokeBluetoothClient requireBleManager() {
        KaraokeBluetoothClient client = bleManager;
        if (client == null) {
            // The Kotlin helper always throws, so the throw after it is never reached; this
            // happens if the client is used before onCreate.
            Intrinsics.throwUninitializedPropertyAccessException("espBleManager");
            throw null;
        }
        return client;
    }

    public final void closeWebView(String url) {
        // A null url closes whatever is open; a non-null url closes only if it matches the loaded
        // one, so a late request for an old page leaves a newer page alone.
        if (url != null && !Objects.equals(loadedUrl, url)) {
            return;
        }
        WebView wbv = webView;
        webView = null;
        loadedUrl = null;
        // State is reset before teardown, so observers see no page and the drawer Closed.
        loadedUrlState.setValue(null);
        drawerState.setValue(YouTubePanelMode.Closed);
        if (wbv != null) {
            wbv.removeJavascriptInterface("IKaraokePlayer");
        }
        if (wbv != null) {
            wbv.stopLoading();
        }
        if (wbv != null) {
            wbv.loadUrl("about:blank");
        }
        if (wbv != null) {
            ViewParent parent = wbv.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(wbv);
            }
        }
        // destroy comes after the view is removed from its parent, as WebView requires.
        if (wbv != null) {
            wbv.destroy();
        }
        final FrameLayout overlay = overlayContainer;
        if (overlay != null) {
            ViewParent parent = overlay.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(overlay);
            }
        }
        // With these cleared, applyDrawerState skips the controls until new views are assigned.
        overlayContainer = null;
        controlsView = null;
        panelView = null;
    }

    public final void applyDrawerState(YouTubePanelMode newState) {
        drawerState.setValue(newState);
        // Any mode other than Closed counts as open.
        final boolean open = newState != YouTubePanelMode.Closed;
        final ComposeView controls = controlsView;
        if (controls != null) {
            controls.setVisibility(open ? View.VISIBLE : View.GONE);
        }
        FrameLayout.LayoutParams layoutParams = null;
        final ViewGroup.LayoutParams current;
        if (webView != null) {
            current = webView.getLayoutParams();
        } else {
            current = null;
        }
        if (current instanceof FrameLayout.LayoutParams) {
            layoutParams = (FrameLayout.LayoutParams) current;
        }
        // Only FrameLayout params are adjusted, and the params object is set back so the view
        // re-applies the changed margins.
        if (layoutParams != null) {
            layoutParams.rightMargin = open ? rightMarginVisible : 0;
            layoutParams.bottomMargin = bottomMargin;
            if (webView != null) {
                webView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenPolicy.apply(this, KioskPrefs.INSTANCE.load(this).getScreenMode());
        KaraokeBluetoothClient client = new KaraokeBluetoothClient(Objects.requireNonNull(getApplicationContext()));
        (client.listener = new BleStateListener(this)).onStateChanged(client.state);
        bleManager = client;
        EdgeToEdge.enable(this, SystemBarStyle.auto(0, 0));
        ComponentActivityKt.setContent(this, null, BuildersKt.MAIN_CONTENT);
    }

    @Override
    public final void onDestroy() {
        closeWebView(null);
        KaraokeBluetoothClient client = requireBleManager();
        // Reconnect is switched off before the scan stops and the GATT connection closes; onResume
        // turns it back on before connecting.
        client.reconnectEnabled = false;
        client.stopScan();
        BluetoothGatt gatt = client.gatt;
        if (gatt != null) {
            gatt.close();
        }
        client.gatt = null;
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        KaraokeBluetoothClient client = requireBleManager();
        // Reconnect happens only with a non-blank bound address and granted permissions.
        if (!StringsKt.isBlank(client.state.getBoundAddress()) && client.hasPermissions()) {
            client.reconnectEnabled = true;
            client.connect(client.state.getBoundAddress());
        }
        final AdminSettings appSettings = KioskPrefs.INSTANCE.load(this);
        // Lock task mode is best effort; failures are ignored.
        if (appSettings.getMaintenanceMode() || !appSettings.getKioskEnforce()) {
            try {
                stopLockTask();
            } catch (Throwable t) {
            }
            return;
        }
        final DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        final ComponentName componentName = new ComponentName(this, KioskDeviceAdminReceiver.class);
        // Lock task setup runs only when the app is device owner; otherwise lock task is not
        // started here.
        if (dpm.isDeviceOwnerApp(getPackageName())) {
            try {
                // The package is added to the lock task list before startLockTask, which runs only
                // if the system reports it as permitted.
                dpm.setLockTaskPackages(componentName, new String[]{getPackageName()});
                LockTaskHelper.applyLockTaskFeatures(dpm, componentName);
                if (dpm.isLockTaskPermitted(getPackageName())) {
                    startLockTask();
                }
            } catch (Throwable t) {
            }
        }
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        final AdminSettings appSettings = KioskPrefs.INSTANCE.load(this);
        // Only bring the activity back while kiosk mode is active and not paused.
        if (appSettings.getMaintenanceMode() || System.currentTimeMillis() < appSettings.getExternalActivityAllowUntilMs() || !appSettings.getKioskEnforce()) {
            return;
        }
        // Bringing the activity back is posted on the decor view to run 350 ms later, not inside
        // this callback.
        getWindow().getDecorView().postDelayed(new BringToFrontTask(this), 350L);
    }
}
