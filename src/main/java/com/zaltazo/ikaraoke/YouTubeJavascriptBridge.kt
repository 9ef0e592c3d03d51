/*
 * Forwards "ended" and "error" calls made from WebView JavaScript to Kotlin callbacks, running
 * those callbacks on the main thread.
 */
package com.zaltazo.ikaraoke

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

private class YouTubeJavascriptBridge(
    private val onEnded: () -> Unit,
    private val onError: (String) -> Unit
) {
    /**
     * JavascriptInterface methods run on a WebView background thread, so each callback is posted
     * to the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun ended() {
        mainHandler.post { onEnded() }
    }

    @JavascriptInterface
    fun error(code: String) {
        mainHandler.post { onError(code) }
    }
}
