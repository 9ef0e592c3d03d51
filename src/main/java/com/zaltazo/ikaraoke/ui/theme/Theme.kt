package com.zaltazo.ikaraoke.ui.theme

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * darkTheme defaults to true instead of following the system setting.
 */
@Composable
fun IKaraokeTheme(
    darkTheme: Boolean = true,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {

    // Palette getters are composable, so both schemes are built here rather than at file level,
    // and they are rebuilt on every recomposition.
    val pri=IKaraokePalette.primary
    val pri1=IKaraokePalette.primaryVariant
    val ac=IKaraokePalette.accent
    val surf=IKaraokePalette.backgroundStart
    val surfv=IKaraokePalette.surface

    val DarkColorScheme = darkColorScheme(
        primary = pri,
        onPrimary =IKaraokePalette.textPrimary,

        secondary = pri1,
        onSecondary = IKaraokePalette.textPrimary,


        tertiary = ac,
        onTertiary = IKaraokePalette.textPrimary,


        background = surf,
        onBackground = IKaraokePalette.textPrimary,


        surface = surfv,
        onSurface = IKaraokePalette.textPrimary
    )

    // The light scheme takes the same palette colors as the dark one. Only the roles left unset
    // fall back to the Material light defaults.
    val pri2=IKaraokePalette.primary
    val pri3=IKaraokePalette.primaryVariant
    val ac2=IKaraokePalette.accent
    val surf2=IKaraokePalette.backgroundStart
    val surfv2=IKaraokePalette.surface

    val LightColorScheme = lightColorScheme(
        primary = pri2,
        onPrimary =IKaraokePalette.textPrimary,

        secondary = pri3,
        onSecondary = IKaraokePalette.textPrimary,


        tertiary = ac2,
        onTertiary = IKaraokePalette.textPrimary,


        background = surf2,
        onBackground = IKaraokePalette.textPrimary,


        surface = surfv2,
        onSurface = IKaraokePalette.textPrimary
    )




    // Dynamic colors exist only on Android 12 (API 31) and up. On older devices, dynamicColor =
    // true falls through to the static schemes.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
