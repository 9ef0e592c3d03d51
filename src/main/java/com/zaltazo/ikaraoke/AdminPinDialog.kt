/*
 * Shows a keypad dialog that collects a PIN digit by digit, while the caller holds the input and
 * error and checks the PIN.
 */
package com.zaltazo.ikaraoke

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zaltazo.ikaraoke.ui.theme.IKaraokePalette
import unnamed.TextAppendAction

/**
 * The admin PIN dialog (KioskScreens.ProgressDialog in the other build): a keypad whose keys append
 * a digit up to the PIN's length ("<" deletes one), a dot per digit, and the error of the last try.
 * Reaching the PIN's length submits.
 */
@Composable
fun AdminPinDialog(
    input: String,
    error: String,
    length: Int,
    onInputChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onSubmit: () -> Unit,
) {
    // When input reaches length, onSubmit fires. After the caller clears the input, this effect
    // runs again and waits. With a length of 0, it submits on the first composition.
    LaunchedEffect(input, length) {
        if (input.length >= length) onSubmit()
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Admin PIN") },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Example: length 4 with input "12" gives ●●○○. coerceAtLeast keeps the empty
                // count from going negative.
                Text("●".repeat(input.length) + "○".repeat((length - input.length).coerceAtLeast(0)))
                if (error.isNotEmpty()) Text(error, color = IKaraokePalette.danger)
                // The last row has only two keys, "<" and "0".
                for (row in listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("<", "0"))) {
                    Row(horizontalArrangement = Arrangement.Center) {
                        for (key in row) {
                            // Each key hands the current input, the key and the limit to
                            // TextAppendAction, which reports through onInputChange.
                            TextButton(
                                onClick = { TextAppendAction(length, onInputChange, key, input).invoke() },
                                modifier = Modifier.width(64.dp),
                            ) { Text(key) }
                        }
                    }
                }
            }
        },
    )
}
