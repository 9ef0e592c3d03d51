package com.zaltazo.ikaraoke

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * The download progress dialog (KioskScreens.ScoreBar in the other build) for one
 * "downloadProgress" value: its title, done of total, and the file at hand. Hide only closes it.
 */
@Composable
fun DownloadProgressDialog(progress: Map<*, *>, onHide: () -> Unit) {
    val total = (progress["total"] as? Number)?.toInt() ?: 0
    val done = (progress["current"] as? Number)?.toInt() ?: 0
    AlertDialog(
        onDismissRequest = onHide,
        confirmButton = { TextButton(onClick = onHide) { Text("Hide") } },
        title = { Text(progress["title"] as? String ?: "Downloading") },
        text = {
            Column {
                LinearProgressIndicator(progress = { if (total <= 0) 0f else done.toFloat() / total })
                Text("$done / $total")
                Text(progress["currentTitle"] as? String ?: "")
            }
        },
    )
}
