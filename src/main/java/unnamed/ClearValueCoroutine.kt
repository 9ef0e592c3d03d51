/*
 * Emits the held value as ready when enabled or as pending otherwise, then clears the state; a
 * null state emits nothing and stays null.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal suspend fun ClearValueCoroutine(
    sourceState: MutableState<StateValue?>,
    enabled: Boolean,
    onChange: ChangeHandler?
) {
    val stateToClear = sourceState
    val value = stateToClear.value
    if (value != null) {
        val update = if (enabled) {
            ReadyValue(value)
        } else {
            PendingValue(value)
        }
        onChange?.emit(update)
        stateToClear.value = null
    }
}
