/*
 * Wraps a native synthesizer library that is loaded once, when the class initializes. One native
 * handle and the path it was loaded from are kept in static state, so every caller shares a single
 * instance. users counts active consumers, and while it is nonzero, requests for a different path
 * are refused.
 */
package com.zaltazo.ikaraoke;

import java.util.Objects;

public final class KarSynth {
    public static final KarSynth INSTANCE = new KarSynth();
    public static final int SAMPLE_RATE = 44100;
    private static long handle = 0;
    private static String loadedPath = null;
    public static volatile int users = 0;

    static {
        System.loadLibrary("ksynth");
    }

    private KarSynth() {
    }

    public static native long nativeLoad(String path, int sampleRate);

    public static native void nativeClose(long handle);

    public static native void nativeEvent(long handle, int status, int data1, int data2);

    public static native void nativeRender(long handle, short[] buffer, int frames);

    public static native void nativeReset(long handle);

    public static synchronized long ensureLoaded(String path) {
        if (handle != 0 && Objects.equals(loadedPath, path)) return handle;
        // Example: a handle is loaded from path A and users is 1; a request for path B returns 0
        // and keeps A loaded.
        if (handle != 0 && users > 0) return 0;
        if (handle != 0) nativeClose(handle);
        long h = 0;
        try { h = nativeLoad(path, SAMPLE_RATE); } catch (Throwable t) { h = 0; }
        handle = h;
        loadedPath = (h == 0) ? null : path;
        return handle;
    }

    public final synchronized void unload() {
        if (handle != 0) nativeClose(handle);
        handle = 0;
        loadedPath = null;
    }

    public final int getUsers() {
        return users;
    }

    public final void setUsers(int count) {
        users = count;
    }
}
