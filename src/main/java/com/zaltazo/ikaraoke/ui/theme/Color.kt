/*
 * Supplies the app's named colors to Compose by reading Android color resources. Each palette
 * property is a composable getter that calls appColor, which resolves the resource through
 * colorResource against the current context's resources. Nothing is cached, so every read does a
 * fresh lookup, and the properties can only be read from composable code.
 */
package com.zaltazo.ikaraoke.ui.theme

import androidx.annotation.ColorRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.zaltazo.vendoke.R

/**
 * This is the single lookup point for every palette entry, so a change to how resource colors are
 * resolved belongs here.
 */
@Composable
private fun appColor(@ColorRes id: Int): Color = colorResource(id = id)

/**
 * The object holds no stored colors; each getter returns whatever the resource currently resolves
 * to.
 */
object IKaraokePalette {
    // A new palette entry follows this same pattern and needs a matching color resource.
    val primary: Color @Composable get() = appColor(R.color.ikaraoke_primary)
    val primaryVariant: Color @Composable get() = appColor(R.color.ikaraoke_primary_variant)
    val accent: Color @Composable get() = appColor(R.color.ikaraoke_accent)
    val accentSoft: Color @Composable get() = appColor(R.color.ikaraoke_accent_soft)
    val backgroundStart: Color @Composable get() = appColor(R.color.ikaraoke_background_start)
    val backgroundMiddle: Color @Composable get() = appColor(R.color.ikaraoke_background_middle)
    val backgroundEnd: Color @Composable get() = appColor(R.color.ikaraoke_background_end)
    val surface: Color @Composable get() = appColor(R.color.ikaraoke_surface)
    val surfaceDim: Color @Composable get() = appColor(R.color.ikaraoke_surface_dim)
    val surfaceStrong: Color @Composable get() = appColor(R.color.ikaraoke_surface_strong)
    val surfaceOverlay: Color @Composable get() = appColor(R.color.ikaraoke_surface_overlay)
    val textPrimary: Color @Composable get() = appColor(R.color.ikaraoke_text_primary)
    val textSecondary: Color @Composable get() = appColor(R.color.ikaraoke_text_secondary)
    val textMuted: Color @Composable get() = appColor(R.color.ikaraoke_text_muted)
    val textDisabled: Color @Composable get() = appColor(R.color.ikaraoke_text_disabled)
    val success: Color @Composable get() = appColor(R.color.ikaraoke_success)
    val warning: Color @Composable get() = appColor(R.color.ikaraoke_warning)
    val danger: Color @Composable get() = appColor(R.color.ikaraoke_danger)
    val dangerSoft: Color @Composable get() = appColor(R.color.ikaraoke_danger_soft)
}
