/*
 * Wraps content in MaterialTheme with a color scheme built from IKaraokePalette and the shared
 * Typography. On each composition, both a dark and a light scheme are built from the same palette
 * entries, and one is picked by the flags. On Android 12 or later with dynamicColor set, the
 * system's dynamic schemes are used instead. With the default arguments, the result is the
 * palette-based dark scheme.
 */
package com.zaltazo.ikaraoke.ui.theme

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

@Composable
fun IKaraokeTheme(
    darkTheme: Boolean = true,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {

    // The palette getters are composable, so they are read here inside the composable body rather
    // than at top level.
    val darkPrimary=IKaraokePalette.primary
    val darkPrimaryVariant=IKaraokePalette.primaryVariant
    val darkAccent=IKaraokePalette.accent
    val darkBackground=IKaraokePalette.backgroundStart
    val darkSurface=IKaraokePalette.surface

    // Slots not passed here keep darkColorScheme's defaults, and every on-color uses textPrimary.
    val darkScheme = darkColorScheme(
        primary = darkPrimary,
        onPrimary =IKaraokePalette.textPrimary,

        secondary = darkPrimaryVariant,
        onSecondary = IKaraokePalette.textPrimary,


        tertiary = darkAccent,
        onTertiary = IKaraokePalette.textPrimary,


        background = darkBackground,
        onBackground = IKaraokePalette.textPrimary,


        surface = darkSurface,
        onSurface = IKaraokePalette.textPrimary
    )

    // These are the same palette entries as the dark scheme, so the two schemes differ only in
    // lightColorScheme's defaults for the slots left unset.
    val lightPrimary=IKaraokePalette.primary
    val lightPrimaryVariant=IKaraokePalette.primaryVariant
    val lightAccent=IKaraokePalette.accent
    val lightBackground=IKaraokePalette.backgroundStart
    val lightSurface=IKaraokePalette.surface

    val lightScheme = lightColorScheme(
        primary = lightPrimary,
        onPrimary =IKaraokePalette.textPrimary,

        secondary = lightPrimaryVariant,
        onSecondary = IKaraokePalette.textPrimary,


        tertiary = lightAccent,
        onTertiary = IKaraokePalette.textPrimary,


        background = lightBackground,
        onBackground = IKaraokePalette.textPrimary,


        surface = lightSurface,
        onSurface = IKaraokePalette.textPrimary
    )




    // For example, dynamicColor = true on API 30 fails the first branch and falls through to
    // darkTheme, so the palette scheme is used.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // LocalContext is read only in this branch, because only the dynamic schemes need a
            // context.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> darkScheme
        else -> lightScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
