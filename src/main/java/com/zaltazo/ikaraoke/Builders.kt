package com.zaltazo.ikaraoke

import androidx.compose.runtime.Composable

/** The root content MainActivity sets: the kiosk's root composable. */
@JvmField
val MAIN_CONTENT: @Composable () -> Unit = { AdminPanel() }
