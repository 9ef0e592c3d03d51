package com.zaltazo.ikaraoke

import androidx.compose.runtime.DisposableEffectResult

/**
 * On Compose disposal, sets both RemoteHub hooks, the command handler and the state provider, to
 * null.
 */
internal class RemoteHubDisposable : DisposableEffectResult {
    override fun dispose() {
        RemoteHub.commandHandler = null
        RemoteHub.stateProvider = null
    }
}
