/*
 * Starts collecting into the state on one launched job, suspends until the press is released, then
 * clears the state on another job, passing the release result as the enabled flag.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun PressScope.CollectAndNotifyCoroutine(
    offset: Offset,
    scope: CoroutineScope,
    stateHolder: MutableState<StateValue?>,
    handler: ChangeHandler?
) {
    scope.launch {
        collectAndUpdate(stateHolder, offset, handler)
    }
    val booleanValue = awaitRelease()
    scope.launch {
        ClearValueCoroutine(stateHolder, booleanValue, handler)
    }
}
