package com.zaltazo.ikaraoke;

import java.util.Objects;

/**
 * Single process-wide native synth handle; 0 means nothing is loaded.
 */
public final class KarSynth {
    public static final KarSynth INSTANCE = new KarSynth();
    public static final int SAMPLE_RATE = 44100;
    public static final int $stable = 8;
    private static long handle = 0;
    private static String loadedPath = null;
    public static volatile int users = 0;

    static {
        // Runs at class init; if the library is missing, the first use of this class fails.
        System.loadLibrary("ksynth");
    }

    private KarSynth() {
    }

    public static native long nativeLoad(String str, int i);

    public static native void nativeClose(long j);

    public static native void nativeEvent(long j, int i, int i2, int i3);

    public static native void nativeRender(long j, short[] sArr, int i);

    public static native void nativeReset(long j);

    /**
     * The same path returns the current handle. Another path returns 0 and keeps the current
     * handle while users > 0. Otherwise the old handle is closed before loading; a thrown or zero
     * load leaves nothing loaded.
     */
    public static synchronized long ensureLoaded(String str) {
        if (handle != 0 && Objects.equals(loadedPath, str)) return handle;
        if (handle != 0 && users > 0) return 0;
        if (handle != 0) nativeClose(handle);
        long h = 0;
        try { h = nativeLoad(str, SAMPLE_RATE); } catch (Throwable t) { h = 0; }
        handle = h;
        loadedPath = (h == 0) ? null : str;
        return handle;
    }

    /**
     * Closes regardless of the user count and clears the path so the next ensureLoaded reloads.
     */
    public final synchronized void unload() {
        if (handle != 0) nativeClose(handle);
        handle = 0;
        loadedPath = null;
    }

    public final int getUsers() {
        return users;
    }

    public final void setUsers(int i) {
        users = i;
    }
}
