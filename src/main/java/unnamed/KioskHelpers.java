/*
 * Helpers for a karaoke kiosk: they patch and read back AdminSettings, report license, kiosk,
 * volume and BLE state as string-keyed maps, and drive a song queue held in Compose state.
 * Settings take one path: a loosely typed config map goes through applySettingsPatch, which
 * type-checks and clamps each known key into a new AdminSettings; buildLicenseStatusMap and
 * buildKarStyleMap turn settings back into maps. The queue helpers share the state objects their
 * callers pass in: a SnapshotStateList of QueueEntry plus MutableState holders for credits, an id
 * counter, the PlayerMode and a pending score. enqueueSong adds entries and spends credits,
 * advanceQueue and advanceToNext drop the head and pick the next mode, and removeFromQueue refunds
 * a credit. No state is kept in static fields; every call works only on its arguments and Android
 * system services.
 */
package unnamed;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.RoundedCorner;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationResponse;
import android.widget.Toast;

import androidx.media3.exoplayer.ExoPlayer;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import com.zaltazo.ikaraoke.AdminSettings;
import com.zaltazo.ikaraoke.EspBleDevice;
import com.zaltazo.ikaraoke.EspBleSnapshot;
import com.zaltazo.ikaraoke.FeatureFlag;
import com.zaltazo.ikaraoke.KaraokeServerApiKt;
import com.zaltazo.ikaraoke.KaraokeSong;
import com.zaltazo.ikaraoke.KioskDeviceAdminReceiver;
import com.zaltazo.ikaraoke.PlayerMode;
import com.zaltazo.ikaraoke.QueueEntry;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.random.Random;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CompletableDeferred;
import com.zaltazo.ikaraoke.MainActivity;
import com.zaltazo.vendoke.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and declares no fields, so each call depends on nothing but its
 * parameters and the system services it looks up.
 */
public abstract class KioskHelpers {
    /**
     * Returns a copy of the given settings with "Local" as the fifth copy argument and empty
     * strings as the third, fourth and sixth. Every other argument is a null, zero or false
     * placeholder, and the last two integers are passed to copy as they stand. hasLicenseKey reads
     * the license UUID and certificate, so whether the result counts as activated depends on what
     * copy does with these arguments.
     */
    public static final AdminSettings withLocalLicense(AdminSettings settings) {
        return AdminSettings.copy(settings, null, null, "", "", "Local", "", 0L, 0L, false, null, null, null, null, 0L,
                false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false, 0, false,
                false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0, 0, null, 0, -253,
                16777215);
    }

    /**
     * Writes a boxed Boolean into a Compose MutableState, so composables that read this state
     * recompose. The other small setters in this class (setIntValue and the set...Pick methods)
     * follow the same pattern for their own value types.
     */
    public static final void setFlag(MutableState state, boolean value) {
        state.setValue(value);
    }

    /**
     * Builds new settings from a loosely typed config map, for example one parsed from JSON. Each
     * known key is read once. A key that is missing, null or of the wrong runtime type is skipped:
     * "coinOperated" sent as the string "true" changes nothing. Each accepted key yields a fresh
     * AdminSettings from copy, and the next key starts from that copy. Number values accept
     * Integer, Long or Double and are narrowed with intValue or longValue, so 2.9 becomes 2.
     * Several numeric keys are clamped into fixed ranges before they are stored.
     */
    public static final AdminSettings applySettingsPatch(AdminSettings settings, Map config) {
        // Declared up front because the scoreSeconds key is handled last and decides between two
        // return paths.
        Number scoreSeconds = null;
        AdminSettings updated = settings;
        // The mode string is not stored as given; FeatureFlag.coerceModeKey maps it first, so what
        // ends up in the settings depends on that mapping.
        Object modeValue = config.get("productionMode");
        String mode = modeValue instanceof String ? (String) modeValue : null;
        if (mode != null) {
            updated = AdminSettings.copy(updated, null, FeatureFlag.INSTANCE.coerceModeKey(mode), null, null, null, null, 0L, 0L, false, null, null,
                    null, null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0,
                    false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0,
                    0, 0, null, 0, -3, 16777215);
        }
        // Kept as a long through longValue, so large pulse totals are not cut to int range.
        Object incomeValue = config.get("incomePulseTotal");
        Number income = incomeValue instanceof Number ? (Number) incomeValue : null;
        if (income != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, income.longValue(), false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0,
                    0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false,
                    0, 0, 0, 0, null, 0, -8193, 16777215);
        }
        Object coinValue = config.get("coinOperated");
        Boolean coinOperated = coinValue instanceof Boolean ? (Boolean) coinValue : null;
        if (coinOperated != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, coinOperated.booleanValue(), 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0,
                    0, 0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null,
                    false, 0, 0, 0, 0, null, 0, -16385, 16777215);
        }
        // intValue truncates fractions and does not clamp, so 0 or negative pulse rates pass
        // through unchanged.
        Object pulseValue = config.get("rateCoinPulse");
        Number pulseRate = pulseValue instanceof Number ? (Number) pulseValue : null;
        if (pulseRate != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, pulseRate.intValue(), 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0,
                    0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null,
                    false, 0, 0, 0, 0, null, 0, -32769, 16777215);
        }
        // Like the pulse rate, songs per coin is truncated but not range-checked here.
        Object songsValue = config.get("rateSongsPerCoin");
        Number songsPerCoin = songsValue instanceof Number ? (Number) songsValue : null;
        if (songsPerCoin != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, songsPerCoin.intValue(), false, 0, 0, false, false, false, false, false, 0L, 0,
                    0, 0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null,
                    false, 0, 0, 0, 0, null, 0, -65537, 16777215);
        }
        Object lockedValue = config.get("appLocked");
        Boolean appLocked = lockedValue instanceof Boolean ? (Boolean) lockedValue : null;
        if (appLocked != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, appLocked.booleanValue(), false, false, false, false, 0L, 0, 0,
                    0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null,
                    false, 0, 0, 0, 0, null, 0, -1048577, 16777215);
        }
        Object maintenanceValue = config.get("maintenanceMode");
        Boolean maintenance = maintenanceValue instanceof Boolean ? (Boolean) maintenanceValue : null;
        if (maintenance != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, maintenance.booleanValue(), false, false, false, 0L, 0,
                    0, 0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null,
                    false, 0, 0, 0, 0, null, 0, -2097153, 16777215);
        }
        Object randomValue = config.get("useRandomScore");
        Boolean randomScore = randomValue instanceof Boolean ? (Boolean) randomValue : null;
        if (randomScore != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, randomScore.booleanValue(), 0, 0, false, false, false, false, false, 0L, 0,
                    0, 0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null,
                    false, 0, 0, 0, 0, null, 0, -131073, 16777215);
        }
        // Min and max are stored separately with no check that min <= max. advanceToNext deals
        // with a reversed pair by clamping max up to min.
        Object minValue = config.get("randomScoreMin");
        Number scoreMin = minValue instanceof Number ? (Number) minValue : null;
        if (scoreMin != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, scoreMin.intValue(), 0, false, false, false, false, false, 0L, 0, 0,
                    0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null,
                    false, 0, 0, 0, 0, null, 0, -262145, 16777215);
        }
        // Stored without clamping; advanceToNext later limits it to between min and 100.
        Object maxValue = config.get("randomScoreMax");
        Number scoreMax = maxValue instanceof Number ? (Number) maxValue : null;
        if (scoreMax != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, scoreMax.intValue(), false, false, false, false, false, 0L, 0, 0,
                    0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null,
                    false, 0, 0, 0, 0, null, 0, -524289, 16777215);
        }
        // Any String is accepted, including an empty one; nothing here checks length or content.
        Object passwordValue = config.get("adminPassword");
        String adminPassword = passwordValue instanceof String ? (String) passwordValue : null;
        if (adminPassword != null) {
            updated = AdminSettings.copy(updated, adminPassword, null, null, null, null, null, 0L, 0L, false, null, null,
                    null, null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0,
                    false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0,
                    0, 0, null, 0, -2, 16777215);
        }
        // The URL is stored as given, with no parsing or scheme check.
        Object apiValue = config.get("apiBaseUrl");
        String apiBaseUrl = apiValue instanceof String ? (String) apiValue : null;
        if (apiBaseUrl != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, apiBaseUrl, null,
                    null, null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0,
                    false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0,
                    0, 0, null, 0, -513, 16777215);
        }
        // Stored unvalidated, like apiBaseUrl.
        Object updateValue = config.get("updateUrl");
        String updateUrl = updateValue instanceof String ? (String) updateValue : null;
        if (updateUrl != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, updateUrl,
                    null, null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0,
                    false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0,
                    0, 0, null, 0, -1025, 16777215);
        }
        // Colors arrive as Numbers and are narrowed to int with intValue, which keeps the 32 ARGB
        // bits. Opaque green 4278255360 (0xFF00FF00) becomes the int -16711936, and
        // buildKarStyleMap masks it back to 4278255360.
        Object lyricValue = config.get("karLyricColor");
        Number lyricColor = lyricValue instanceof Number ? (Number) lyricValue : null;
        if (lyricColor != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, lyricColor.intValue(), 0,
                    0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null,
                    false, 0, 0, 0, 0, null, 0, -67108865, 16777215);
        }
        // Narrowed to int the same way as the lyric color, so a value with the alpha bit set comes
        // out as a negative int.
        Object highlightValue = config.get("karHighlightColor");
        Number highlightColor = highlightValue instanceof Number ? (Number) highlightValue : null;
        if (highlightColor != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0,
                    highlightColor.intValue(), 0, 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0,
                    false, false, false, null, false, 0, 0, 0, 0, null, 0, -134217729, 16777215);
        }
        // Same ARGB int narrowing as the other color keys.
        Object titleValue = config.get("karTitleColor");
        Number titleColor = titleValue instanceof Number ? (Number) titleValue : null;
        if (titleColor != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0,
                    titleColor.intValue(), 0, 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false,
                    false, false, null, false, 0, 0, 0, 0, null, 0, -268435457, 16777215);
        }
        // Same ARGB int narrowing as the other color keys.
        Object singerValue = config.get("karSingerColor");
        Number singerColor = singerValue instanceof Number ? (Number) singerValue : null;
        if (singerColor != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0,
                    singerColor.intValue(), 0, 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false,
                    false, false, null, false, 0, 0, 0, 0, null, 0, -536870913, 16777215);
        }
        // Clamped to 0..10 seconds: 15 becomes 10, and -3 becomes 0.
        Object cardValue = config.get("karCardSeconds");
        Number cardSeconds = cardValue instanceof Number ? (Number) cardValue : null;
        if (cardSeconds != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0,
                    RangesKt.coerceIn(cardSeconds.intValue(), 0, 10), 0, false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0,
                    false, false, false, null, false, 0, 0, 0, 0, null, 0, -1073741825, 16777215);
        }
        // Also clamped to 0..10; 12 is stored as 10.
        Object leadValue = config.get("karLeadSeconds");
        Number leadSeconds = leadValue instanceof Number ? (Number) leadValue : null;
        if (leadSeconds != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0,
                    RangesKt.coerceIn(leadSeconds.intValue(), 0, 10), false, 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0,
                    false, false, false, null, false, 0, 0, 0, 0, null, 0, Integer.MAX_VALUE, 16777215);
        }
        // A plain Boolean with no further checks.
        Object countdownValue = config.get("karCountdown");
        Boolean countdown = countdownValue instanceof Boolean ? (Boolean) countdownValue : null;
        if (countdown != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0,
                    countdown.booleanValue(), 0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false,
                    null, false, 0, 0, 0, 0, null, 0, -1, 16777214);
        }
        // Clamped to 0..1, so any other number becomes one of two positions: 5 becomes 1, and -2
        // becomes 0.
        Object countdownPosValue = config.get("karCountdownPos");
        Number countdownPos = countdownPosValue instanceof Number ? (Number) countdownPosValue : null;
        if (countdownPos != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    RangesKt.coerceIn(countdownPos.intValue(), 0, 1), false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false,
                    false, null, false, 0, 0, 0, 0, null, 0, -1, 16777213);
        }
        // A plain Boolean toggle.
        Object tempoValue = config.get("karTempoEnabled");
        Boolean tempoEnabled = tempoValue instanceof Boolean ? (Boolean) tempoValue : null;
        if (tempoEnabled != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, tempoEnabled.booleanValue(), false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null,
                    false, 0, 0, 0, 0, null, 0, -1, 16777211);
        }
        // A plain Boolean toggle.
        Object songbookValue = config.get("karSongbookCard");
        Boolean songbookCard = songbookValue instanceof Boolean ? (Boolean) songbookValue : null;
        if (songbookCard != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, songbookCard.booleanValue(), 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null,
                    false, 0, 0, 0, 0, null, 0, -1, 16777207);
        }
        // Narrowed to an ARGB int like the other colors; buildKarStyleMap returns it under the key
        // "score".
        Object scoreColorValue = config.get("karScoreColor");
        Number scoreColor = scoreColorValue instanceof Number ? (Number) scoreColorValue : null;
        if (scoreColor != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, scoreColor.intValue(), 0, null, 0, 0, 0, false, 0, 0, false, false, false, null,
                    false, 0, 0, 0, 0, null, 0, -1, 16777199);
        }
        // Clamped to 0..2, so only three layout values can be stored.
        Object layoutValue = config.get("karLayout");
        Number layout = layoutValue instanceof Number ? (Number) layoutValue : null;
        if (layout != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, RangesKt.coerceIn(layout.intValue(), 0, 2), 0, 0, false, 0, 0, false, false,
                    false, null, false, 0, 0, 0, 0, null, 0, -1, 16777087);
        }
        // Clamped to 0..2; 7 becomes 2.
        Object lineLengthValue = config.get("karLineLength");
        Number lineLength = lineLengthValue instanceof Number ? (Number) lineLengthValue : null;
        if (lineLength != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, RangesKt.coerceIn(lineLength.intValue(), 0, 2), 0, false, 0, 0, false, false,
                    false, null, false, 0, 0, 0, 0, null, 0, -1, 16776959);
        }
        // Clamped to 300..3000 milliseconds: 100 becomes 300, and 5000 becomes 3000.
        Object holdValue = config.get("karHoldMs");
        Number holdMs = holdValue instanceof Number ? (Number) holdValue : null;
        if (holdMs != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, RangesKt.coerceIn(holdMs.intValue(), 300, 3000), false, 0, 0, false, false,
                    false, null, false, 0, 0, 0, 0, null, 0, -1, 16776703);
        }
        // A plain Boolean toggle.
        Object readAheadValue = config.get("karReadAhead");
        Boolean readAhead = readAheadValue instanceof Boolean ? (Boolean) readAheadValue : null;
        if (readAhead != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, 0, readAhead.booleanValue(), 0, 0, false, false, false, null,
                    false, 0, 0, 0, 0, null, 0, -1, 16776191);
        }
        // Clamped to 0..2, like layout and line length.
        Object textSizeValue = config.get("karTextSize");
        Number textSize = textSizeValue instanceof Number ? (Number) textSizeValue : null;
        if (textSize != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, 0, false, RangesKt.coerceIn(textSize.intValue(), 0, 2), 0, false, false,
                    false, null, false, 0, 0, 0, 0, null, 0, -1, 16775167);
        }
        // Clamped to 0..2.
        Object outlineValue = config.get("karOutline");
        Number outline = outlineValue instanceof Number ? (Number) outlineValue : null;
        if (outline != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, 0, false, 0, RangesKt.coerceIn(outline.intValue(), 0, 2), false, false,
                    false, null, false, 0, 0, 0, 0, null, 0, -1, 16773119);
        }
        // Any String is accepted as the font; nothing here checks that a matching font exists.
        Object fontValue = config.get("karFont");
        String font = fontValue instanceof String ? (String) fontValue : null;
        if (font != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, font, false, 0, 0, 0, 0,
                    null, 0, -1, 16711679);
        }
        // A plain Boolean toggle.
        Object remoteValue = config.get("remoteEnabled");
        Boolean remoteEnabled = remoteValue instanceof Boolean ? (Boolean) remoteValue : null;
        if (remoteEnabled != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, remoteEnabled.booleanValue(), null,
                    false, 0, 0, 0, 0, null, 0, -1, 16744447);
        }
        // A plain Boolean toggle.
        Object voiceValue = config.get("keypadVoice");
        Boolean keypadVoice = voiceValue instanceof Boolean ? (Boolean) voiceValue : null;
        if (keypadVoice != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, keypadVoice.booleanValue(), false, false, null,
                    false, 0, 0, 0, 0, null, 0, -1, 16769023);
        }
        // enqueueSongs reads this flag to decide between opening the insert-coin prompt and
        // showing a toast when credits run short.
        Object insertCoinValue = config.get("showInsertCoin");
        Boolean showInsertCoin = insertCoinValue instanceof Boolean ? (Boolean) insertCoinValue : null;
        if (showInsertCoin != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, showInsertCoin.booleanValue(), false,
                    null, false, 0, 0, 0, 0, null, 0, -1, 16760831);
        }
        // The sound font name is stored as given.
        Object soundFontValue = config.get("soundFont");
        String soundFont = soundFontValue instanceof String ? (String) soundFontValue : null;
        if (soundFont != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, soundFont, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0,
                    0, null, 0, -1, 16777151);
        }
        // A plain Boolean toggle.
        Object mixEnabledValue = config.get("mixEnabled");
        Boolean mixEnabled = mixEnabledValue instanceof Boolean ? (Boolean) mixEnabledValue : null;
        if (mixEnabled != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null,
                    mixEnabled.booleanValue(), 0, 0, 0, 0, null, 0, -1, 16646143);
        }
        // Clamped to 0..12, unlike the tone controls, which allow negative values.
        Object gainValue = config.get("mixGain");
        Number mixGain = gainValue instanceof Number ? (Number) gainValue : null;
        if (mixGain != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false,
                    RangesKt.coerceIn(mixGain.intValue(), 0, 12), 0, 0, 0, null, 0, -1, 16515071);
        }
        // Clamped to -12..12, so a bass value can cut as well as boost; -20 becomes -12.
        Object bassValue = config.get("mixBass");
        Number mixBass = bassValue instanceof Number ? (Number) bassValue : null;
        if (mixBass != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0,
                    RangesKt.coerceIn(mixBass.intValue(), -12, 12), 0, 0, null, 0, -1, 16252927);
        }
        // Clamped to -12..12.
        Object midValue = config.get("mixMid");
        Number mixMid = midValue instanceof Number ? (Number) midValue : null;
        if (mixMid != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0,
                    RangesKt.coerceIn(mixMid.intValue(), -12, 12), 0, null, 0, -1, 15728639);
        }
        // Clamped to -12..12.
        Object trebleValue = config.get("mixTreble");
        Number mixTreble = trebleValue instanceof Number ? (Number) trebleValue : null;
        if (mixTreble != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0,
                    RangesKt.coerceIn(mixTreble.intValue(), -12, 12), null, 0, -1, 14680063);
        }
        // Cut to at most its first 64 characters with take; shorter strings pass unchanged.
        Object instrumentsValue = config.get("mixInstruments");
        String mixInstruments = instrumentsValue instanceof String ? (String) instrumentsValue : null;
        if (mixInstruments != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0, 0,
                    StringsKt.take(mixInstruments, 64), 0, -1, 12582911);
        }
        // Clamped to 0..100; 150 becomes 100.
        Object reverbValue = config.get("mixReverb");
        Number mixReverb = reverbValue instanceof Number ? (Number) reverbValue : null;
        if (mixReverb != null) {
            updated = AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0, 0,
                    null, RangesKt.coerceIn(mixReverb.intValue(), 0, 100), -1, 8388607);
        }
        // Clamped to 3..30 seconds: 1 becomes 3, and 45 becomes 30. Because this key comes last,
        // its copy is returned directly.
        Object scoreSecondsValue = config.get("scoreSeconds");
        if (scoreSecondsValue instanceof Number) {
            scoreSeconds = (Number) scoreSecondsValue;
        }
        if (scoreSeconds != null) {
            return AdminSettings.copy(updated, null, null, null, null, null, null, 0L, 0L, false, null, null, null, null,
                    0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false, 0,
                    false, false, 0, RangesKt.coerceIn(scoreSeconds.intValue(), 3, 30), null, 0, 0, 0, false, 0, 0, false, false,
                    false, null, false, 0, 0, 0, 0, null, 0, -1, 16777183);
        }
        // If no key matched, this returns the same instance that was passed in, not a copy.
        return updated;
    }

    /**
     * Best-effort delete. A blank or whitespace-only path is skipped, the boolean from File.delete
     * is discarded, and any Throwable (for example a SecurityException) is swallowed. A missing
     * file is not an error.
     */
    public static final void deleteFile(String path) {
        if (!StringsKt.isBlank(path)) {
            try {
                new File(path).delete();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * True when a license key is present, or when the mode is "Trial" (case-insensitive) and the
     * expiry time is strictly later than now. An expiry equal to the current millisecond counts as
     * expired.
     */
    public static boolean isActivated(AdminSettings settings) {
        long now = System.currentTimeMillis();
        return hasLicenseKey(settings) || settings.getLicenseMode().equalsIgnoreCase("Trial") && settings.getTrialExpiresAtMs() > now;
    }

    /**
     * Builds the 47-entry status map that the admin screens read. It joins license state, kiosk
     * lock state, every adjustable setting, the caller-supplied counters and version, custom video
     * names and the BLE snapshot. Values are boxed Integers, Longs, Booleans, Strings and lists,
     * so a consumer can read them without knowing AdminSettings.
     */
    public static final Map buildLicenseStatusMap(Context context, String hardwareId, int credits, int pulseRemainder,
            List localSongs, String versionName, int versionCode, EspBleSnapshot espState, AdminSettings settings) {
        // Read once so espBound and espDeviceAddress further down report the same address.
        String espAddress = espState.getBoundAddress();
        boolean activated = hasLicenseKey(settings);
        String licenseType = settings.getLicenseMode();
        long expiresAt = settings.getTrialExpiresAtMs();
        boolean maintenance = settings.getMaintenanceMode();
        boolean locked = settings.getAppLocked();
        String status;
        // Three possible status strings, in order of precedence: a present license key, then a
        // running trial, then "Not Activated".
        if (activated) {
            status = "Activated";
        } else {
            long now = System.currentTimeMillis();
            status = licenseType.equalsIgnoreCase("Trial") && expiresAt > now ? "Trial Active" : "Not Activated";
        }
        String subtitle;
        // The subtitle repeats the activation test because the subtitle text differs between the
        // key and trial branches.
        if (hasLicenseKey(settings)) {
            subtitle = "License key ending: ".concat(getLicenseKeySuffix(settings));
        } else {
            long now = System.currentTimeMillis();
            if (licenseType.equalsIgnoreCase("Trial") && expiresAt > now) {
                String suffix = getLicenseKeySuffix(settings);
                // The clock is read again here, so remaining can go slightly negative; it is
                // clamped to 0 and then rounded up to whole seconds. For example 1500 ms gives
                // (1500 + 999) / 1000 = 2 seconds, which DateUtils.formatElapsedTime shows as
                // "00:02".
                long remaining = expiresAt - System.currentTimeMillis();
                String left = DateUtils.formatElapsedTime(((remaining < 0L ? 0L : remaining) + 999L) / 1000L);
                // getClass serves as a null check; a null result throws NullPointerException here
                // rather than later. The same pattern follows several system-service lookups in
                // this class.
                left.getClass();
                subtitle = "Trial key ending: " + suffix + " - " + left + " left";
            } else {
                // Once the trial is over or was never started, the trialUsed flag chooses between
                // the two messages.
                subtitle = settings.getTrialUsed() ? "Trial already used on this device." : "Not activated.";
            }
        }
        // Device owner status is checked on every call, so the map reflects provisioning changes
        // made after startup.
        Object policyService = context.getSystemService("device_policy");
        policyService.getClass();
        boolean deviceOwner = ((DevicePolicyManager) policyService).isDeviceOwnerApp(context.getPackageName());
        // Maintenance takes precedence over lock state. maintenance=true with locked=true reports
        // "Maintenance"; locked without device owner reports "Need Device Owner".
        String kioskStatus = maintenance ? "Maintenance" : !locked ? "Unlocked" : deviceOwner ? "Locked"
                : "Need Device Owner";
        // Starts empty and is set further down only when the custom score video file exists.
        String scoreVideoName = "";
        // The hint is shown only when a lock is requested, maintenance is off and the app is not
        // device owner, the same case as "Need Device Owner".
        String kioskHint = !maintenance && locked && !deviceOwner
                ? "Set this device as device owner to enable kiosk lock." : "";
        // The array length must match the entries filled in, indices 0 to 46. Adding a key means
        // changing the size, or mapOf will fail on a null slot. mapOf keeps insertion order.
        Pair[] entries = new Pair[47];
        entries[0] = new Pair("productionMode", settings.getProductionMode());
        List enabledModes = FeatureFlag.INSTANCE.getEnabledModeKeys();
        entries[1] = new Pair("enabledProductionModes", enabledModes);
        Long incomeTotal = settings.getIncomePulseTotal();
        entries[2] = new Pair("incomePulseTotal", incomeTotal);
        entries[3] = new Pair("hardwareId", hardwareId);
        entries[4] = new Pair("licenseStatus", status);
        entries[5] = new Pair("licenseSubtitle", subtitle);
        // Unlike licenseStatus, which uses its own checks above, this flag comes from isActivated,
        // so it is true for both a key and a running trial.
        Boolean licenseActive = isActivated(settings);
        entries[6] = new Pair("licenseActive", licenseActive);
        Boolean coinOperated = settings.getCoinOperated();
        entries[7] = new Pair("coinOperated", coinOperated);
        Integer pulseRate = settings.getRateCoinPulse();
        entries[8] = new Pair("rateCoinPulse", pulseRate);
        Integer songsPerCoin = settings.getRateSongsPerCoin();
        entries[9] = new Pair("rateSongsPerCoin", songsPerCoin);
        Integer creditsValue = credits;
        entries[10] = new Pair("availableSongCredits", creditsValue);
        Integer remainderValue = pulseRemainder;
        entries[11] = new Pair("pulseRemainder", remainderValue);
        Boolean lockedValue = locked;
        entries[12] = new Pair("appLocked", lockedValue);
        Boolean maintenanceValue = maintenance;
        entries[13] = new Pair("maintenanceMode", maintenanceValue);
        entries[14] = new Pair("kioskStatus", kioskStatus);
        entries[15] = new Pair("kioskStatusHint", kioskHint);
        Boolean randomScore = settings.getUseRandomScore();
        entries[16] = new Pair("useRandomScore", randomScore);
        Integer scoreMin = settings.getRandomScoreMin();
        entries[17] = new Pair("randomScoreMin", scoreMin);
        Integer scoreMax = settings.getRandomScoreMax();
        entries[18] = new Pair("randomScoreMax", scoreMax);
        Integer scoreSeconds = settings.getScoreSeconds();
        entries[19] = new Pair("scoreSeconds", scoreSeconds);
        entries[20] = new Pair("soundFont", settings.getSoundFont());
        Boolean mixEnabled = settings.getMixEnabled();
        entries[21] = new Pair("mixEnabled", mixEnabled);
        Integer mixGain = settings.getMixGain();
        entries[22] = new Pair("mixGain", mixGain);
        Integer mixBass = settings.getMixBass();
        entries[23] = new Pair("mixBass", mixBass);
        Integer mixMid = settings.getMixMid();
        entries[24] = new Pair("mixMid", mixMid);
        Integer mixTreble = settings.getMixTreble();
        entries[25] = new Pair("mixTreble", mixTreble);
        entries[26] = new Pair("mixInstruments", settings.getMixInstruments());
        Integer mixReverb = settings.getMixReverb();
        entries[27] = new Pair("mixReverb", mixReverb);
        Boolean keypadVoice = settings.getKeypadVoice();
        entries[28] = new Pair("keypadVoice", keypadVoice);
        Boolean showInsertCoin = settings.getShowInsertCoin();
        entries[29] = new Pair("showInsertCoin", showInsertCoin);
        Boolean remoteEnabled = settings.getRemoteEnabled();
        entries[30] = new Pair("remoteEnabled", remoteEnabled);
        // The admin password goes into the map exactly as stored in the settings.
        entries[31] = new Pair("adminPassword", settings.getAdminPassword());
        entries[32] = new Pair("apiBaseUrl", settings.getApiBaseUrl());
        entries[33] = new Pair("updateUrl", settings.getUpdateUrl());
        // Only the file name is reported, and only when the path is non-blank and the file exists
        // now; otherwise the name is "".
        String selectVideoPath = settings.getCustomSelectVideoPath();
        File selectVideo;
        String selectVideoName;
        if (!StringsKt.isBlank(selectVideoPath) && (selectVideo = new File(selectVideoPath)).exists()) {
            selectVideoName = selectVideo.getName();
            selectVideoName.getClass();
        } else {
            selectVideoName = "";
        }
        entries[34] = new Pair("customSelectVideoName", selectVideoName);
        // Same rule as the select video; scoreVideoName keeps its "" default when the path is
        // blank or the file is gone.
        String scoreVideoPath = settings.getCustomScoreVideoPath();
        if (!StringsKt.isBlank(scoreVideoPath)) {
            File scoreVideo = new File(scoreVideoPath);
            if (scoreVideo.exists()) {
                scoreVideoName = scoreVideo.getName();
                scoreVideoName.getClass();
            }
        }
        entries[35] = new Pair("customScoreVideoName", scoreVideoName);
        // Only the size of the song list is used.
        Integer songCount = localSongs.size();
        entries[36] = new Pair("localSongCount", songCount);
        entries[37] = new Pair("appVersionName", versionName);
        Integer versionCodeValue = versionCode;
        entries[38] = new Pair("appVersionCode", versionCodeValue);
        Boolean deviceOwnerValue = deviceOwner;
        entries[39] = new Pair("isDeviceOwner", deviceOwnerValue);
        // "Bound" means only that the stored address is non-blank; it says nothing about whether
        // the device is connected, which is reported separately below.
        Boolean espBound = !StringsKt.isBlank(espAddress);
        entries[40] = new Pair("espBound", espBound);
        entries[41] = new Pair("espDeviceName", espState.getBoundName());
        entries[42] = new Pair("espDeviceAddress", espAddress);
        entries[43] = new Pair("espConnectionState", espState.getConnectionState());
        Boolean espScanning = espState.getScanning();
        entries[44] = new Pair("espScanning", espScanning);
        entries[45] = new Pair("espBindingError", espState.getErrorMessage());
        // Each scanned device becomes a three-entry map. Its name is the same fixed string for
        // every device, not a name read from the device.
        List devices = espState.getDevices();
        ArrayList deviceMaps = new ArrayList<>(devices.size());
        Iterator iterator = devices.iterator();
        while (iterator.hasNext()) {
            Pair[] deviceEntries = new Pair[3];
            EspBleDevice device = (EspBleDevice) iterator.next();
            deviceEntries[0] = new Pair("address", device.getAddress());
            deviceEntries[1] = new Pair("name", "Pisotab Karaoke");
            Integer signal = device.getSignal();
            deviceEntries[2] = new Pair("signal", signal);
            deviceMaps.add(MapsKt.mapOf(deviceEntries));
        }
        entries[46] = new Pair("espDevices", deviceMaps);
        return MapsKt.mapOf(entries);
    }

    /**
     * Both the UUID and the certificate must be non-blank. The licenseKey field is not checked,
     * though getLicenseKeySuffix reads it.
     */
    public static final boolean hasLicenseKey(AdminSettings settings) {
        return !StringsKt.isBlank(settings.getLicenseUuid()) && !StringsKt.isBlank(settings.getLicenseCertificate());
    }

    /**
     * Unchecked cast; a state holding something other than a List throws ClassCastException here.
     */
    public static final List getListValue(MutableState state) {
        return (List) state.getValue();
    }

    /**
     * Asks AppOpsManager about the usage-stats op for this app's own uid and package. Only
     * MODE_ALLOWED gives true; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give false.
     */
    public static final boolean hasUsageStatsPermission(Context context) {
        Object systemService = context.getSystemService(Context.APP_OPS_SERVICE);
        systemService.getClass();
        return ((AppOpsManager) systemService)
                .checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Publishes the deferred through Compose state, where code that reads the state can await or
     * complete it. setPdfPick, setFolderPick and setBackgroundPick do the same with their own
     * states.
     */
    public static final void setVideoPick(MutableState state, CompletableDeferred value) {
        state.setValue(value);
    }

    public static final void setPdfPick(MutableState state, CompletableDeferred value) {
        state.setValue(value);
    }

    /**
     * RoleManager exists only from API 29 (Q), so older devices always get false, as does a device
     * where the service lookup returns null.
     */
    public static final boolean isHomeRoleHeld(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);
            if (roleManager != null && roleManager.isRoleHeld(RoleManager.ROLE_HOME)) {
                return true;
            }
        }
        return false;
    }

    public static final void setFolderPick(MutableState state, CompletableDeferred value) {
        state.setValue(value);
    }

    /**
     * Builds the 18-entry lyric style map from the current settings. Each color int is widened
     * with the 0xffffffffL mask, so ARGB values with the alpha bit set come out positive: the int
     * -1 (0xFFFFFFFF) becomes 4294967295. The other fields are boxed as stored, so the ranges set
     * in applySettingsPatch still hold.
     */
    public static final Map buildKarStyleMap(AdminSettings settings) {
        Pair[] entries = new Pair[18];
        Long lyric = settings.getKarLyricColor() & 0xffffffffL;
        entries[0] = new Pair("lyric", lyric);
        Long highlight = settings.getKarHighlightColor() & 0xffffffffL;
        entries[1] = new Pair("highlight", highlight);
        Long title = settings.getKarTitleColor() & 0xffffffffL;
        entries[2] = new Pair("title", title);
        Long singer = settings.getKarSingerColor() & 0xffffffffL;
        entries[3] = new Pair("singer", singer);
        Integer cardSeconds = settings.getKarCardSeconds();
        entries[4] = new Pair("cardSeconds", cardSeconds);
        Integer leadSeconds = settings.getKarLeadSeconds();
        entries[5] = new Pair("leadSeconds", leadSeconds);
        Boolean countdown = settings.getKarCountdown();
        entries[6] = new Pair("countdown", countdown);
        Integer countdownPos = settings.getKarCountdownPos();
        entries[7] = new Pair("countdownPos", countdownPos);
        Boolean tempoEnabled = settings.getKarTempoEnabled();
        entries[8] = new Pair("tempoEnabled", tempoEnabled);
        Boolean songbookCard = settings.getKarSongbookCard();
        entries[9] = new Pair("songbookCard", songbookCard);
        Long score = settings.getKarScoreColor() & 0xffffffffL;
        entries[10] = new Pair("score", score);
        Integer layout = settings.getKarLayout();
        entries[11] = new Pair("layout", layout);
        Integer lineLength = settings.getKarLineLength();
        entries[12] = new Pair("lineLength", lineLength);
        Integer holdMs = settings.getKarHoldMs();
        entries[13] = new Pair("holdMs", holdMs);
        Boolean readAhead = settings.getKarReadAhead();
        entries[14] = new Pair("readAhead", readAhead);
        Integer textSize = settings.getKarTextSize();
        entries[15] = new Pair("textSize", textSize);
        Integer outline = settings.getKarOutline();
        entries[16] = new Pair("outline", outline);
        entries[17] = new Pair("font", settings.getKarFont());
        return MapsKt.mapOf(entries);
    }

    public static final void setBackgroundPick(MutableState state, CompletableDeferred value) {
        state.setValue(value);
    }

    /**
     * Falls back to the license UUID when the key is blank. It returns the last four characters of
     * a string of at least four, and a shorter string whole: "ABCD-1234-WXYZ" gives "WXYZ", and
     * "AB" gives "AB".
     */
    public static final String getLicenseKeySuffix(AdminSettings settings) {
        String key = settings.getLicenseKey();
        if (StringsKt.isBlank(key)) {
            key = settings.getLicenseUuid();
        }
        int length = key.length();
        int suffixLength = 4;
        if (length >= 4) {
            int fullLength = key.length();
            // Within this branch the length is at least 4, so the conditional always picks 4 and
            // the substring starts four characters from the end.
            return key.substring(fullLength - (4 > fullLength ? fullLength : suffixLength));
        }
        return key;
    }

    /**
     * Builds the settings for the current kiosk state and passes them to onSettingsChange before
     * returning them. There are three branches: maintenance, locked and unlocked. Only the locked
     * branch passes true in three Boolean argument positions; the other two pass false there. Each
     * branch passes its own trailing integers to copy. The callback runs first, so listeners see
     * the new settings before lock task mode is stopped.
     */
    public static final AdminSettings applyKioskLock(Function1 onSettingsChange, Context context, AdminSettings settings) {
        AdminSettings updated;
        if (settings.getMaintenanceMode()) {
            updated = AdminSettings.copy(settings, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0, 0,
                    null, 0, -30408705, 16777215);
        } else if (settings.getAppLocked()) {
            updated = AdminSettings.copy(settings, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, true, true, true, 0L, 0, 0, 0, 0, 0, 0, false, 0,
                    false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0, 0, null,
                    0, -29360129, 16777215);
        } else {
            updated = AdminSettings.copy(settings, null, null, null, null, null, null, 0L, 0L, false, null, null, null,
                    null, 0L, false, 0, 0, false, 0, 0, false, false, false, false, false, 0L, 0, 0, 0, 0, 0, 0, false,
                    0, false, false, 0, 0, null, 0, 0, 0, false, 0, 0, false, false, false, null, false, 0, 0, 0, 0,
                    null, 0, -29360129, 16777215);
        }
        onSettingsChange.invoke(updated);
        // Checks the maintenance flag of the new copy, not of the input settings.
        if (updated.getMaintenanceMode()) {
            try {
                Activity activity;
                // Lock task can only be stopped through an Activity, so a non-Activity context
                // skips this step without error.
                if (context instanceof Activity) {
                    activity = (Activity) context;
                } else {
                    activity = null;
                }
                if (activity != null) {
                    // Any exception thrown while stopping lock task is caught and ignored, so a
                    // failure here still lets the method return the new settings.
                    activity.stopLockTask();
                }
            } catch (Throwable ignored) {
            }
        }
        return updated;
    }

    /**
     * Reports music-stream volume as an integer percent plus the mute flag.
     */
    public static final Map getVolumeInfo(Context context) {
        Object systemService = context.getSystemService(Context.AUDIO_SERVICE);
        systemService.getClass();
        AudioManager manager = (AudioManager) systemService;
        int streamMaxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The maximum is raised to at least 1 so the division below cannot divide by zero.
        int maxVolume = streamMaxVolume < 1 ? 1 : streamMaxVolume;
        Pair[] entries = new Pair[2];
        // Integer division rounds down: volume 7 of 15 gives 700 / 15 = 46.
        Integer percent = manager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / maxVolume;
        entries[0] = new Pair("percent", percent);
        Boolean muted = manager.isStreamMute(AudioManager.STREAM_MUSIC);
        entries[1] = new Pair("muted", muted);
        return MapsKt.mapOf(entries);
    }

    /**
     * API 29 and later opens the default-apps screen; older versions open the home-app settings.
     * No FLAG_ACTIVITY_NEW_TASK is set, so the context passed in should be an Activity.
     */
    public static final void openDefaultAppsSettings(Context context) {
        context.startActivity(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS")
                : new Intent("android.settings.HOME_SETTINGS"));
    }

    /**
     * Picks one file uniformly at random from karBackgroundFiles and returns it as a file URI
     * string, or "" when the list is empty.
     */
    public static final String randomBackgroundVideoUri(Context context) {
        List videos = KaraokeServerApiKt.karBackgroundFiles(context);
        boolean isEmpty = videos.isEmpty();
        String uri = null;
        Object picked;
        if (isEmpty) {
            picked = null;
        } else {
            int size = videos.size();
            picked = videos.get(Random.Default.nextInt(size));
        }
        File file = (File) picked;
        if (file != null) {
            uri = Uri.fromFile(file).toString();
        }
        if (uri == null) {
            return "";
        }
        return uri;
    }

    /**
     * Starts the system prompt that asks the user to make KioskDeviceAdminReceiver a device admin,
     * with an explanation string shown in the prompt. Like openDefaultAppsSettings, it calls
     * startActivity without FLAG_ACTIVITY_NEW_TASK.
     */
    public static final void requestDeviceAdmin(Context context) {
        ComponentName admin = new ComponentName(context, KioskDeviceAdminReceiver.class);
        Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
        intent.putExtra("android.app.extra.DEVICE_ADMIN", admin);
        intent.putExtra("android.app.extra.ADD_EXPLANATION",
                "Enable device admin so karaoke kiosk restrictions and lock task controls can work.");
        context.startActivity(intent);
    }

    /**
     * Replaces the whole list, then bumps the version counter by one. Code that keys on the
     * version then sees a change even when the new list holds the same songs. The version state
     * must hold a Number, or the cast throws.
     */
    public static final void replaceSongs(SnapshotStateList target, MutableState version, List items) {
        target.clear();
        target.addAll(items);
        version.setValue(((Number) version.getValue()).intValue() + 1);
    }

    /**
     * Appends a song to the queue and returns whether it was added. In coin mode it refuses with a
     * toast when credits are 0 or fewer, and otherwise spends one. Playback is started only when
     * needed: if the queue was empty, or the player sat in Standby, the pending score is cleared
     * and the mode set to Song. An existing entry in any other mode keeps playing.
     */
    public static final boolean enqueueSong(boolean coinMode, Context context, SnapshotStateList queue, MutableState credits, MutableState counter,
            MutableState mode, MutableState pendingScore, KaraokeSong song) {
        if (coinMode && ((Number) credits.getValue()).intValue() <= 0) {
            Toast.makeText(context, "Insert coin first. No song credits available.", Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean wasEmpty = queue.isEmpty();
        // The counter is incremented before it is read, so ids start at the previous value plus
        // one and no two entries get the same id while the counter only grows.
        counter.setValue(((Number) counter.getValue()).longValue() + 1L);
        queue.add(new QueueEntry(((Number) counter.getValue()).longValue(), song));
        if (coinMode) {
            int remaining = ((Number) credits.getValue()).intValue() - 1;
            // Floored at 0 in case the credits state was changed elsewhere between the check above
            // and this write.
            credits.setValue(remaining >= 0 ? remaining : 0);
        }
        // Returns early only when songs were already queued and the player is not in Standby;
        // either condition failing falls through to start playback.
        if (!wasEmpty && (PlayerMode) mode.getValue() != PlayerMode.Standby) {
            return true;
        }
        pendingScore.setValue(null);
        mode.setValue(PlayerMode.Song);
        return true;
    }

    public static final void setIntValue(MutableState state, int value) {
        state.setValue(value);
    }

    /**
     * Unmutes the music stream before setting its level. The percent is clamped to 0..100 and
     * rounded to the nearest volume step: 50% of a 15-step maximum is (750 + 50) / 100 = 8, and
     * 33% gives (495 + 50) / 100 = 5. Flags of 0 show no system volume UI.
     */
    public static final void setVolumePercent(Context context, int percent) {
        Object systemService = context.getSystemService(Context.AUDIO_SERVICE);
        systemService.getClass();
        AudioManager manager = (AudioManager) systemService;
        if (manager.isStreamMute(AudioManager.STREAM_MUSIC)) {
            manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
        }
        int streamMaxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        manager.setStreamVolume(AudioManager.STREAM_MUSIC, (RangesKt.coerceIn(percent, 0, 100) * streamMaxVolume + 50) / 100, 0);
    }

    /**
     * Reads any Number held in the state as an int; a non-Number value throws ClassCastException.
     */
    public static final int getIntValue(MutableState state) {
        return ((Number) state.getValue()).intValue();
    }

    /**
     * Drops the head entry if there is one, then sets Song when entries remain and Standby
     * otherwise. The pending score is always cleared, unlike advanceToNext, which may set one.
     */
    public static final void advanceQueue(MutableState mode, MutableState pendingScore, SnapshotStateList queue) {
        if (!queue.isEmpty()) {
            queue.remove(0);
        }
        mode.setValue(!queue.isEmpty() ? PlayerMode.Song : PlayerMode.Standby);
        pendingScore.setValue(null);
    }

    /**
     * Drops the head entry. When random scores are on, it draws a score, switches to Score mode
     * and returns, even if songs remain; otherwise it behaves like advanceQueue.
     */
    public static final void advanceToNext(SnapshotStateList queue, MutableState settings, MutableState pendingScore, MutableState mode) {
        if (!queue.isEmpty()) {
            queue.remove(0);
        }
        if (((AdminSettings) settings.getValue()).getUseRandomScore()) {
            // min is clamped to 0..100 and max to min..100, so a reversed or out-of-range pair
            // still gives a valid range. The +1 makes max inclusive, because nextInt's upper bound
            // is exclusive. With min 70 and max 60, max becomes 70 and the score is always 70;
            // with min 120, min becomes 100.
            int min = RangesKt.coerceIn(((AdminSettings) settings.getValue()).getRandomScoreMin(), 0, 100);
            int maxExclusive = RangesKt.coerceIn(((AdminSettings) settings.getValue()).getRandomScoreMax(), min, 100) + 1;
            pendingScore.setValue(Random.Default.nextInt(min, maxExclusive));
            mode.setValue(PlayerMode.Score);
            return;
        }
        pendingScore.setValue(null);
        mode.setValue(!queue.isEmpty() ? PlayerMode.Song : PlayerMode.Standby);
    }

    /**
     * Turns a song URI into a File. A "file:" URI is parsed and its path used, and a null path
     * becomes new File(""). Any other string is used as a path as it stands.
     */
    public static final File toLocalFile(KaraokeSong song) {
        String uri = song.getUriString();
        if (uri.startsWith("file:")) {
            String path;
            return new File((path = Uri.parse(uri).getPath()) == null ? "" : path);
        }
        return new File(uri);
    }

    /**
     * Removes an entry by id, compares it with the current entry by id, refunds one credit in coin
     * mode and always shows a toast naming the song.
     */
    public static final void removeFromQueue(QueueEntry current, SnapshotStateList queue, boolean coinMode, Context context,
            MutableState credits, MutableState pendingScore, MutableState mode, QueueEntry removed) {
        int wasCurrent = current != null && current.getId() == removed.getId() ? 1 : 0;
        // removeIf drops every entry with this id, so the queue holds no entry with that id
        // afterwards, even if the list somehow held duplicates.
        queue.removeIf(entry -> ((QueueEntry) entry).getId() == removed.getId());
        if (coinMode) {
            // The credit is added back whenever coin mode is on, whatever removeIf found.
            credits.setValue(((Number) credits.getValue()).intValue() + 1);
        }
        // Only removing the current entry changes the player: the pending score is cleared and the
        // mode chosen from what is left in the queue.
        if (wasCurrent != 0) {
            pendingScore.setValue(null);
            mode.setValue(!queue.isEmpty() ? PlayerMode.Song : PlayerMode.Standby);
        }
        Toast.makeText(context, removed.getSong().getTitle() + " removed from queue", Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds a batch of songs. An empty list does nothing. In coin mode the batch is all or nothing:
     * with 3 credits and 2 songs, both are added and 1 credit is left. With 1 credit and 2 songs,
     * none are added, and the songs are either parked in pendingSongs behind the insert-coin
     * prompt or refused with a toast, depending on the showInsertCoin setting.
     */
    public static final void enqueueSongs(boolean coinMode, Context context, MutableState credits, SnapshotStateList queue, MutableState counter,
            MutableState mode, MutableState pendingScore, MutableState settings, MutableState pendingSongs, MutableState showInsertCoin, List songs) {
        if (!songs.isEmpty()) {
            if (coinMode) {
                if (((Number) credits.getValue()).intValue() >= songs.size()) {
                    Iterator iterator = songs.iterator();
                    while (iterator.hasNext()) {
                        // Each call spends one credit and may switch the mode to Song; the check
                        // above ensures every call has a credit to spend.
                        enqueueSong(coinMode, context, queue, credits, counter, mode, pendingScore,
                                (KaraokeSong) iterator.next());
                    }
                    Toast.makeText(context, songs.size() + " song(s) added to queue", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (((AdminSettings) settings.getValue()).getShowInsertCoin()) {
                    // The whole batch is kept for the prompt, so once credits arrive the caller
                    // can add the same songs again.
                    pendingSongs.setValue(songs);
                    showInsertCoin.setValue(Boolean.TRUE);
                    return;
                }
                Toast.makeText(context, "Not enough credits. Insert a coin first.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Without coin mode only the first song of the list is enqueued, and the toast names
            // that song; any other songs in the list are not added.
            KaraokeSong first = (KaraokeSong) CollectionsKt.firstOrNull(songs);
            if (first != null && enqueueSong(coinMode, context, queue, credits, counter, mode, pendingScore, first)) {
                Toast.makeText(context, ((KaraokeSong) CollectionsKt.first(songs)).getTitle() + " added to queue", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
