package com.zaltazo.ikaraoke

import android.content.Context
import org.json.JSONObject
import unnamed.RemoteServer

/**
 * Holds the app-wide remote-control server together with the command handler and state provider
 * it forwards to.
 */
object RemoteHub {
    @JvmField @Volatile var server: RemoteServer? = null
    @JvmField @Volatile var commandHandler: ((JSONObject) -> Unit)? = null
    @JvmField @Volatile var stateProvider: (() -> JSONObject)? = null

    @Volatile private var lastState: JSONObject = JSONObject()

    /** Starts or stops the server to match [enabled]. Safe to call repeatedly. */
    @Synchronized
    fun sync(context: Context, enabled: Boolean) {
        // Only one server is ever created; its callbacks read commandHandler and stateProvider at
        // call time, so those can change after start.
        if (enabled && server == null) {
            val app = context.applicationContext
            val store = RemoteStore(app)
            server = RemoteServer(
                app,
                store,
                { cmd -> commandHandler?.invoke(cmd) },
                {
                    // Copying in and out keeps the cache unshared; without a provider, the last
                    // snapshot is served.
                    stateProvider?.invoke()?.let { lastState = JSONObject(it.toString()) }
                    JSONObject(lastState.toString())
                },
            ).also { it.start() }
        } else if (!enabled && server != null) {
            server?.stop()
            server = null
        }
    }
}
