package com.zaltazo.ikaraoke;

import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zaltazo.vendoke.R;

import java.util.LinkedHashMap;
import java.util.Objects;

import unnamed.AppSettings;
import unnamed.BaseComponentActivity;
import unnamed.BleStateListener;
import unnamed.BuildersKt;
import unnamed.ComposableLambda;
import unnamed.ComponentActivityDefaults;
import unnamed.ComposeView;
import unnamed.DeferredTask;
import unnamed.EdgeToEdge;
import unnamed.EdgeToEdgeApi28;
import unnamed.EdgeToEdgeApi29;
import unnamed.EdgeToEdgeApi30;
import unnamed.EdgeToEdgeApi35;
import unnamed.EdgeToEdgeBase;
import unnamed.EdgeToEdgeUpdater;
import unnamed.EdgeToEdgeWatcherView;
import unnamed.HandlerInvoker;
import unnamed.KaraokeBluetoothClient;
import unnamed.LifecycleContainer;
import unnamed.LifecycleRegistryImpl;
import unnamed.LifecycleResultObserver;
import unnamed.LifecycleState;
import unnamed.LockTaskHelper;
import unnamed.MutableValue;
import unnamed.Objects2;
import unnamed.PanelState;
import unnamed.ResultCallback;
import unnamed.ResultContract;
import unnamed.ResultLauncher;
import unnamed.ResultRegistry;
import unnamed.SavedStateViewTree;
import unnamed.ScreenPolicy;
import unnamed.StateFactory;
import unnamed.Strings;
import unnamed.SystemBarStyle;
import unnamed.ThemeCheck;
import unnamed.TimeUtils;
import unnamed.UiHelpers;
import unnamed.UiStateData;

/**
 * Hosts the Compose UI, an optional WebView overlay, the BLE client and kiosk lock task handling.
 */
public final class MainActivity extends BaseComponentActivity {
    public static final int $stable = 0;
    public boolean kioskLocked;
    public int bottomMargin;
    public int rightMarginVisible;
    public WebView webView;
    public FrameLayout overlayContainer;
    public ComposeView controlsView;
    public ComposeView panelView;
    public String loadedUrl;
    public final MutableValue loadedUrlState = StateFactory.mutableStateOf(null);
    /**
     * The drawer starts closed, matching the hidden controls view.
     */
    public final MutableValue drawerState = StateFactory.mutableStateOf(PanelState.Closed);
    public final MutableValue settingsState = StateFactory.mutableStateOf(new UiStateData(127, null, null, null));
    public KaraokeBluetoothClient bleManager;
    public final ResultLauncher activityResultLauncher;

    /**
     * The result launcher is registered in the constructor so that registration happens before
     * STARTED. The key is unique per call through the counter.
     */
    public MainActivity() {
        ResultContract contract = new ResultContract(3);
        ResultCallback callback = new ResultCallback(18, this);
        ResultRegistry registry = this.activityResultRegistry;
        String key = "activity_rq#" + this.nextLocalRequestCode.getAndIncrement();
        LinkedHashMap containers = registry.keyToLifecycleContainers;
        LifecycleRegistryImpl lifecycle = this.lifecycleRegistry;
        // Result callers must be registered before the activity reaches STARTED.
        if (lifecycle.state.compareTo(LifecycleState.STARTED) >= 0) {
            throw new IllegalStateException("LifecycleOwner " + this + " is attempting to register while current state is " + lifecycle.state
                    + ". LifecycleOwners must call register before they are STARTED.");
        }
        registry.registerKey(key);
        // An existing container for the key is reused so earlier observers stay attached.
        LifecycleContainer container = (LifecycleContainer) containers.get(key);
        if (container == null) {
            container = new LifecycleContainer(lifecycle);
        }
        LifecycleResultObserver observer = new LifecycleResultObserver(registry, key, callback, contract);
        container.lifecycle.addObserver(observer);
        container.observers.add(observer);
        containers.put(key, container);
        activityResultLauncher = new ResultLauncher(registry, key, contract, 0);
    }

    /**
     * 60000 ms, so the deadline becomes now plus one minute.
     */
    public static void hideForOneMinute(MainActivity mainActivity) {
        mainActivity.hideUntil(60000L);
    }

    // Saves the settings with a new deadline of now plus the given delay.
    public final void hideUntil(long j) {
        TimeUtils.saveSettings(this,
                AppSettings.copy(TimeUtils.loadSettings(this), null, null, null, null, null, null, 0L, 0L, null, null, null, null, 0L, false, 0, 0,
                false, 0, 0, false, false, false, false, false, System.currentTimeMillis() + j, 0, 0, 0, 0, 0, 0, false,
                0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0, 0, null,
                0, -33554433, 16777215));
    }

    /**
     * Fails if called before onCreate assigns the client.
     */
    public final KaraokeBluetoothClient requireBleManager() {
        KaraokeBluetoothClient c = bleManager;
        if (c == null) {
            Objects2.throwUninitializedProperty("espBleManager");
            throw null;
        }
        return c;
    }

    /**
     * Null closes whatever is loaded. A non-null URL closes only if it matches the loaded one, so
     * a stale close request is ignored.
     */
    public final void closeWebView(String str) {
        WebView wbv;
        if (str != null && !Objects2.areEqual(loadedUrl, str)) {
            return;
        }
        // Fields and state are cleared before teardown, so observers see the closed state even if
        // a later step throws.
        wbv = webView;
        webView = null;
        loadedUrl = null;
        loadedUrlState.setValue(null);
        drawerState.setValue(PanelState.Closed);
        if (wbv != null) {
            // The bridge is removed and loading stopped before blanking the page, so the page can
            // no longer reach the interface.
            wbv.removeJavascriptInterface("IKaraokePlayer");
        }
        if (wbv != null) {
            wbv.stopLoading();
        }
        if (wbv != null) {
            wbv.loadUrl("about:blank");
        }
        // Android requires a WebView to be detached from its parent before destroy is called.
        if (wbv != null) {
            ViewParent parent;
            parent = wbv.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(wbv);
            }
        }
        if (wbv != null) {
            wbv.destroy();
        }
        final FrameLayout overlay;
        overlay = overlayContainer;
        if (overlay != null) {
            ViewParent parent;
            parent = overlay.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(overlay);
            }
        }
        // Controls and panel views lived inside the overlay, so they are dropped with it.
        overlayContainer = null;
        controlsView = null;
        panelView = null;
    }

    /**
     * Controls are VISIBLE (0) only when the panel is not Closed, and GONE (8) otherwise.
     */
    public final void applyDrawerState(PanelState newState) {
        drawerState.setValue(newState);
        final boolean open;
        open = newState != PanelState.Closed;
        final ComposeView cmp;
        cmp = controlsView;
        if (cmp != null) {
            cmp.setVisibility(open ? 0 : 8);
        }
        FrameLayout.LayoutParams layoutParams;
        layoutParams = null;
        final ViewGroup.LayoutParams current;
        if (webView != null) {
            current = webView.getLayoutParams();
        } else {
            current = null;
        }
        if (current instanceof FrameLayout.LayoutParams) {
            layoutParams = (FrameLayout.LayoutParams) current;
        }
        // The right margin reserves space only while open; the bottom margin always applies.
        // Without a WebView or FrameLayout params, only state and visibility change.
        if (layoutParams != null) {
            int i2;
            if (open) {
                i2 = rightMarginVisible;
            } else {
                i2 = 0;
            }
            layoutParams.rightMargin = i2;
            layoutParams.bottomMargin = bottomMargin;
            if (webView != null) {
                webView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved screen mode is applied before any content is set.
        ScreenPolicy.INSTANCE.apply(this, TimeUtils.loadSettings(this).screenMode);
        KaraokeBluetoothClient pair;
        pair = new KaraokeBluetoothClient(Objects.requireNonNull(getApplicationContext()));
        (pair.listener = new BleStateListener(4, this)).onStateChanged(pair.state);
        bleManager = pair;
        ThemeCheck statusBarCheck = new ThemeCheck(10);
        // The status bar style passes 0 for both values, while the navigation bar uses the default
        // scrims.
        SystemBarStyle statusBarStyle = new SystemBarStyle(0, 0, statusBarCheck);
        int lightScrim = EdgeToEdge.defaultLightScrim;
        int darkScrim = EdgeToEdge.defaultDarkScrim;
        ThemeCheck navigationBarCheck = new ThemeCheck(10);
        SystemBarStyle navigationBarStyle = new SystemBarStyle(lightScrim, darkScrim, navigationBarCheck);
        final View decorView;
        decorView = getWindow().getDecorView();
        EdgeToEdgeBase impl = EdgeToEdge.impl;
        // The implementation is picked by SDK level once and cached for later activities.
        if (impl == null) {
            if (Build.VERSION.SDK_INT >= 35) {
                impl = new EdgeToEdgeApi35();
            } else if (Build.VERSION.SDK_INT >= 30) {
                impl = new EdgeToEdgeApi30();
            } else if (Build.VERSION.SDK_INT >= 29) {
                impl = new EdgeToEdgeApi29();
            } else if (Build.VERSION.SDK_INT >= 28) {
                impl = new EdgeToEdgeApi28();
            } else {
                impl = new EdgeToEdgeBase();
            }
            EdgeToEdge.impl = impl;
        }
        final EdgeToEdgeUpdater updater;
        updater = new EdgeToEdgeUpdater(impl, statusBarStyle, navigationBarStyle, this, decorView);
        final ViewGroup dc;
        dc = (ViewGroup) decorView;
        int index;
        index = 0;
        // Looks for a child tagged with an edge-to-edge implementation, which marks a watcher
        // added earlier.
        while (index < dc.getChildCount()) {
            View child = dc.getChildAt(index);
            if (child == null) {
                throw new IndexOutOfBoundsException();
            }
            if (child.getTag() instanceof EdgeToEdgeBase) {
                break;
            } else {
                ++index;
            }
        }
        // The watcher view is added only once per decor view.
        if (index >= dc.getChildCount()) {
            Context context = dc.getContext();
            View watcher = new EdgeToEdgeWatcherView(updater, context);
            watcher.setTag(impl);
            watcher.setVisibility(8);
            watcher.setWillNotDraw(true);
            dc.addView(watcher);
        }
        // Applied immediately; the watcher handles later changes.
        updater.run();
        final Window window;
        window = getWindow();
        impl.applyToWindow(window);
        final ComposableLambda content;
        content = BuildersKt.MAIN_CONTENT;
        final ViewGroup.LayoutParams layoutParams;
        layoutParams = ComponentActivityDefaults.DEFAULT_LAYOUT_PARAMS;
        final View firstChild;
        firstChild = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeView cv2;
        // An existing ComposeView under content is reused and only gets new content.
        if (firstChild instanceof ComposeView) {
            cv2 = (ComposeView) firstChild;
        } else {
            cv2 = null;
        }
        if (cv2 != null) {
            cv2.setParentCompositionContext(null);
            cv2.setContent(content);
        } else {
            cv2 = new ComposeView(this);
            cv2.setParentCompositionContext(null);
            cv2.setContent(content);
            final View treeRoot;
            treeRoot = getWindow().getDecorView();
            // Owners are set only when missing, and before setContentView attaches the view, so
            // Compose can find them.
            if (HandlerInvoker.findLifecycleOwner(treeRoot) == null) {
                treeRoot.setTag(R.id.view_tree_lifecycle_owner, this);
            }
            if (UiHelpers.findViewModelStoreOwner(treeRoot) == null) {
                treeRoot.setTag(R.id.view_tree_view_model_store_owner, this);
            }
            if (SavedStateViewTree.findSavedStateRegistryOwner(treeRoot) == null) {
                treeRoot.setTag(R.id.view_tree_saved_state_registry_owner, this);
            }
            setContentView(cv2, layoutParams);
        }
    }

    @Override
    public final void onDestroy() {
        // Null closes any loaded page.
        closeWebView(null);
        KaraokeBluetoothClient b;
        b = requireBleManager();
        // Reconnect is disabled and scanning stopped before the GATT is closed and cleared.
        b.reconnectEnabled = false;
        b.stopScan();
        BluetoothGatt gatt = b.gatt;
        if (gatt != null) {
            gatt.close();
        }
        b.gatt = null;
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        KaraokeBluetoothClient b;
        b = requireBleManager();
        // Reconnect needs a saved, non-blank address and granted permissions. It sets the flag
        // that onDestroy clears.
        if (!Strings.isBlank(b.state.address) && b.hasPermissions()) {
            b.reconnectEnabled = true;
            b.connect(b.state.address);
        }
        final AppSettings appSettings;
        appSettings = TimeUtils.loadSettings(this);
        // Lock task mode is best effort; failures are ignored.
        if (appSettings.kioskSuspended || !appSettings.kioskEnabled) {
            try {
                stopLockTask();
            } catch (Throwable t) {
            }
            return;
        }
        final DevicePolicyManager dpm;
        dpm = (DevicePolicyManager) getSystemService("device_policy");
        final ComponentName componentName;
        componentName = new ComponentName(this, KioskDeviceAdminReceiver.class);
        // Lock task starts only as device owner. Only this package is allowed, and the start
        // happens only once permitted.
        if (dpm.isDeviceOwnerApp(getPackageName())) {
            try {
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
        final AppSettings appSettings;
        appSettings = TimeUtils.loadSettings(this);
        // Only bring the activity back while kiosk mode is active and not paused.
        if (appSettings.kioskSuspended || System.currentTimeMillis() < appSettings.kioskPauseUntil || !appSettings.kioskEnabled) {
            return;
        }
        // Deferred by 350 ms instead of running inside the callback.
        getWindow().getDecorView().postDelayed(new DeferredTask(this, 1), 350L);
    }
}
