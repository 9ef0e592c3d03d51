/*
 * Static UI functions and standalone helpers for a karaoke kiosk screen set. Each UI function
 * follows one shape: call composer.Y with a fixed key, fold per-argument flag values into one or
 * more dirty ints, then either draw or call composer.S(), and finally store a copy of every
 * argument in scope.d. While drawing, objects read back through composer.M() are rebuilt only when
 * listed inputs differ or the value read equals yq.a. AdminScreen and HomeScreen reuse engines
 * kept in r3.o().i under string keys and create an l61 on each engine. The remaining methods cover
 * colors, streams, handlers, files, key events, editor text, channels and integer parsing.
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

import androidx.compose.foundation.layout.FillElement;
import androidx.media3.exoplayer.ExoPlayer;

import com.zaltazo.ikaraoke.KioskDeviceAdminReceiver;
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
 * Being abstract, it cannot be instantiated directly, and every member is static, so callers
 * always go through the class name.
 */
public abstract class KioskScreens {
    public static boolean initialized;
    public static Method cachedMethod;
    /**
     * Positive infinity in every component, built once for each of fb, gb, hb and ib with one,
     * two, three and four floats; the negative set below mirrors it component for component.
     */
    public static final fb posInfinity1 = new fb(Float.POSITIVE_INFINITY);
    public static final gb posInfinity2 = new gb(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    public static final hb posInfinity3 = new hb(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
            Float.POSITIVE_INFINITY);
    public static final ib posInfinity4 = new ib(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
            Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    public static final fb negInfinity1 = new fb(Float.NEGATIVE_INFINITY);
    public static final gb negInfinity2 = new gb(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    public static final hb negInfinity3 = new hb(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY,
            Float.NEGATIVE_INFINITY);
    public static final ib negInfinity4 = new ib(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY,
            Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    public static final rj1 defaultTransform = new rj1(null, new ij1());
    public static final ik2 whitePointC = new ik2(0.31006F, 0.31616F);
    public static final ik2 whitePointD50 = new ik2(0.34567F, 0.3585F);
    public static final ik2 whitePointD60 = new ik2(0.32168F, 0.33767F);
    public static final ik2 whitePointD65 = new ik2(0.31271F, 0.32902F);
    /**
     * Three components in X, Y, Z order with Y equal to 1.0, so the other two are relative to it.
     */
    public static final float[] d50Xyz = {0.964212F, 1.0F, 0.825188F};
    /**
     * A zero-length array has no elements to change, so this one instance can be handed to any
     * caller; emptyTrace below is a second instance of the same kind.
     */
    public static final StackTraceElement[] emptyStackTrace = new StackTraceElement[0];
    public static final dn1 sharedPoolLow;
    public static final dn1 sharedPoolMid;
    public static final dn1 sharedPoolHigh;
    public static final StackTraceElement[] emptyTrace;

    static {
        // Runs once at class load, after the field initializers above in source order; the three
        // pools differ only in the numbers passed to hv1 and iv1, and each gets 25 as its first
        // argument.
        sharedPoolLow = new dn1(25, new hv1(15), new iv1(6));
        sharedPoolMid = new dn1(25, new hv1(16), new iv1(7));
        sharedPoolHigh = new dn1(25, new hv1(17), new iv1(8));
        emptyTrace = new StackTraceElement[0];
    }

    /**
     * Five arguments add one of two flag values to dirty: title 4 or 2, subtitle 32 or 16,
     * playerState 256 or 128, onDismiss 2048 or 1024, onResult 16384 or 8192, taking the larger
     * value when composer.f or composer.h returns true. Bit 0 and any higher bits come only from
     * changed. The restart object stored at the end captures the caller's changed, not dirty.
     */
    public static final void NowPlayingBar(String title, String subtitle, PlayerState playerState, fg0 onDismiss,
            hg0 onResult, h71 modifier, gr composer, int changed) {
        composer.Y(1228914655);
        int dirty = changed | (composer.f(title) ? 4 : 2) | (composer.f(subtitle) ? 32 : 16)
                | (composer.h(playerState) ? 256 : 128) | (composer.h(onDismiss) ? 2048 : 1024)
                | (composer.h(onResult) ? 16384 : 8192);
        // 0x12493 selects bits 0, 1, 4, 7, 10, 13 and 16, and 74898 is the same mask without bit
        // 0. The test is false only when bit 0 is clear and the six others are set; the lower
        // flags above can supply bits 1 through 13, but bit 16 can come only from changed, so with
        // changed equal to 0 the second argument is always true.
        if (composer.P(dirty & 1, (0x12493 & dirty) != 74898)) {
            Object local = composer.j(x6.b);
            // A host that is not a MainActivity yields null here, and that null is still passed on
            // to mz0, pf.f and sr below rather than ending the call.
            MainActivity activity = local instanceof MainActivity ? (MainActivity) local : null;
            // The objects built below receive these three xa1.y wrappers rather than the raw
            // arguments, and the invalid test below checks the wrappers with composer.f.
            t91 onDismissState = xa1.y(onDismiss, composer);
            t91 onResultState = xa1.y(onResult, composer);
            t91 playerStateState = xa1.y(playerState, composer);
            // (dirty & 0xe) == 4 holds only when title's field is exactly 4, and (dirty & 0x70) ==
            // 32 only when subtitle's field is exactly 32. The non-short-circuit | makes every
            // composer.h and composer.f call run on each pass, whatever the earlier terms gave.
            boolean invalid = (dirty & 0xe) == 4 | composer.h(activity) | (dirty & 0x70) == 32
                    | composer.f(playerStateState) | composer.f(onDismissState) | composer.f(onResultState);
            Object callback = composer.M();
            rf1 empty = yq.a;
            // The mz0 object is rebuilt when any test above is true or the value read back is the
            // marker yq.a; otherwise the one from the earlier pass is kept and handed to pf.f.
            if (invalid || callback == empty) {
                callback = new mz0(activity, title, subtitle, playerStateState, onDismissState, onResultState);
                composer.h0(callback);
            }
            pf.f(activity, title, subtitle, (hg0) callback, composer);
            // The sr object with tag 4 depends only on activity and the playerState wrapper, so a
            // change to title or to the callbacks alone does not rebuild it.
            boolean effectInvalid = composer.h(activity) | composer.f(playerStateState);
            Object effect = composer.M();
            if (effectInvalid || effect == empty) {
                effect = new sr(4, activity, playerStateState);
                composer.h0(effect);
            }
            pf.n((fg0) effect, composer);
            xh.a(modifier, composer, 6);
        } else {
            composer.S();
        }
        // composer.s() may return null, and then nothing is stored; otherwise an e01 holding every
        // argument plus the caller's changed is placed in scope.d.
        bp1 scope = composer.s();
        if (scope != null) {
            scope.d = new e01(title, subtitle, playerState, onDismiss, onResult, modifier, changed);
        }
    }

    /**
     * Only bit 4 of mask matters: when set, z50.a replaces onBufferOverflow, so
     * createSharedFlow(1, 4, x) gives me2(1, 0, z50.a) while createSharedFlow(1, 0, x) gives
     * me2(1, 0, x). The middle constructor argument is always 0.
     */
    public static me2 createSharedFlow(int replay, int mask, y50 onBufferOverflow) {
        y50 overflow = (mask & 4) != 0 ? z50.a : onBufferOverflow;
        return new me2(replay, 0, overflow);
    }

    /**
     * Three arguments are tested: playerState gives 4 or 2, panel's ordinal 32 or 16, and
     * onPanelChange 256 or 128. The mask 0x93 covers bits 0, 1, 4 and 7; with changed equal to 0
     * and all three tests false, dirty is 2 + 16 + 128 = 146, which matches and gives composer.P a
     * false second argument.
     */
    public static final void NowPlayingSection(PlayerState playerState, YouTubePanel panel, hg0 onPanelChange,
            gr composer, int changed) {
        composer.Y(805768825);
        int dirty = changed | (composer.h(playerState) ? 4 : 2) | (composer.d(panel.ordinal()) ? 32 : 16)
                | (composer.h(onPanelChange) ? 256 : 128);
        if (composer.P(dirty & 1, (dirty & 0x93) != 146)) {
            // The row takes the size from layout.b.b, the strong surface color with pf.B as
            // background, and padding values 16 and 10.
            h71 rowModifier = androidx.compose.foundation.layout.a.f(androidx.compose.foundation.a.b(
                    androidx.compose.foundation.layout.b.b, colorResource(R.color.ikaraoke_surface_strong, composer),
                    pf.B), 16.0F, 10.0F);
            wg verticalAlignment = m4.s;
            // Children are spaced with oc(10.0F) and aligned with m4.s; 54 is passed as the flag
            // value.
            tt1 rowPolicy = st1.a(new oc(10.0F), verticalAlignment, composer, 54);
            int rowKey = lo0.B(composer);
            yh1 rowLocals = composer.l();
            h71 rowMaterialized = pe2.y(composer, rowModifier);
            vq.b.getClass();
            as nodeFactory = uq.b;
            // Node set-up always runs in this order: composer.a0(), then composer.k(nodeFactory)
            // when composer.S is true or composer.k0() otherwise, then measure policy, locals,
            // composite key and modifier through uq.e, uq.d, uq.f and uq.c. The column further
            // down repeats the same sequence.
            composer.a0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.k0();
            }
            pa setMeasurePolicy = uq.e;
            uc1.x(composer, setMeasurePolicy, rowPolicy);
            pa setLocals = uq.d;
            uc1.x(composer, setLocals, rowLocals);
            pa setCompositeKey = uq.f;
            // ab.n is called only when composer.S is true or the value read back differs from
            // rowKey under lo0.m, so an unchanged key is not written again.
            if (composer.S || !lo0.m(composer.M(), rowKey)) {
                ab.n(rowKey, composer, rowKey, setCompositeKey);
            }
            pa setModifier = uq.c;
            uc1.x(composer, setModifier, rowMaterialized);
            fg0 onClose = playerState.k;
            ot1 circle = pt1.a;
            ac0.b(onClose, null, circle, 0L, 0L, null, pf.e, composer, 12582912);
            // The toggle is rebuilt when panel's field is exactly 32 or onPanelChange's field is
            // exactly 256, and gz0 with tag 0 captures both values.
            int invalid = ((dirty & 0x70) == 32 ? 1 : 0) | ((dirty & 0x380) == 256 ? 1 : 0);
            Object onToggle = composer.M();
            if (invalid != 0 || onToggle == yq.a) {
                onToggle = new gz0(onPanelChange, panel, 0);
                composer.h0(onToggle);
            }
            ac0.b((fg0) onToggle, null, circle, 0L, 0L, null, pf.f, composer, 12582912);
            // Both lambdas passed to ko0.b are built through ko0.X with fixed keys, one over
            // playerState and one over onPanelChange and panel; 390 is the flag value.
            ko0.b(ko0.X(-526498203, new hz0(playerState, 0), composer), null,
                    ko0.X(-600082781, new iz0(0, onPanelChange, panel), composer), composer, 390);
            h71 columnModifier = androidx.compose.foundation.layout.a.i(e71.a, 6.0F, 0.0F, 0.0F, 14);
            no columnPolicy = lo.a(pe2.b_2, m4.t, composer, 0);
            int columnKey = lo0.B(composer);
            yh1 columnLocals = composer.l();
            h71 columnMaterialized = pe2.y(composer, columnModifier);
            composer.a0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.k0();
            }
            uc1.x(composer, setMeasurePolicy, columnPolicy);
            uc1.x(composer, setLocals, columnLocals);
            if (composer.S || !lo0.m(composer.M(), columnKey)) {
                ab.n(columnKey, composer, columnKey, setCompositeKey);
            }
            uc1.x(composer, setModifier, columnMaterialized);
            long primary = colorResource(R.color.ikaraoke_primary, composer);
            j52 typography = ef2.a;
            kb2 labelStyle = ((df2) composer.j(typography)).n;
            sa2.b("YouTube \u2022 Now playing", null, primary, 0L, qf0.l, 0L, null, 0L, 0, false, 0, 0, labelStyle,
                    composer, 196614, 0, 65498);
            // The second line of text is playerState.b in color xn.c with the typography entry k,
            // where the label above used the primary color and entry n.
            sa2.b(playerState.b, null, xn.c, 0L, null, 0L, null, 0L, 2, false, 1, 0,
                    ((df2) composer.j(typography)).k, composer, 384, 3120, 55290);
            // One composer.q(true) follows each of the two composer.a0() calls above, column first
            // and then row, so the counts stay equal.
            composer.q(true);
            composer.q(true);
        } else {
            composer.S();
        }
        bp1 scope = composer.s();
        if (scope != null) {
            scope.d = new jz0(playerState, panel, onPanelChange, changed);
        }
    }

    public static final void QueueSection(PlayerState playerState, fg0 onBack, gr composer, int changed) {
        // queue is read from playerState.c before any composer call, so a null playerState fails
        // here with NullPointerException.
        List queue = playerState.c;
        composer.Y(1344183534);
        int dirty = changed | (composer.h(playerState) ? 4 : 2) | (composer.h(onBack) ? 32 : 16);
        // Two arguments are tested; the mask 0x13 covers bits 0, 1 and 4, so a dirty of 18 (2 +
        // 16) with bit 0 clear gives composer.P a false second argument.
        if (composer.P(dirty & 1, (dirty & 0x13) != 18)) {
            FillElement fill = androidx.compose.foundation.layout.b.b;
            no columnPolicy = lo.a(pe2.b_2, m4.t, composer, 0);
            int columnKey = lo0.B(composer);
            yh1 columnLocals = composer.l();
            h71 columnMaterialized = pe2.y(composer, fill);
            vq.b.getClass();
            as nodeFactory = uq.b;
            composer.a0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.k0();
            }
            pa setMeasurePolicy = uq.e;
            uc1.x(composer, setMeasurePolicy, columnPolicy);
            pa setLocals = uq.d;
            uc1.x(composer, setLocals, columnLocals);
            pa setCompositeKey = uq.f;
            if (composer.S || !lo0.m(composer.M(), columnKey)) {
                ab.n(columnKey, composer, columnKey, setCompositeKey);
            }
            pa setModifier = uq.c;
            uc1.x(composer, setModifier, columnMaterialized);
            // The subtitle joins the size with fixed text, so three entries give "3 song(s)
            // including current". The flag value moves onBack's field (0x70) left by three into
            // SectionHeader's third slot (0x380) and adds 6, so SectionHeader skips its own title
            // test because (changed & 6) is not 0.
            SectionHeader("Song queue", queue.size() + " song(s) including current", onBack, composer,
                    dirty << 3 & 0x380 | 6);
            // An empty list shows a centered box with a message; each branch opens its own group
            // with a distinct key through composer.X, and the composer.q(false) at the end of each
            // branch closes it.
            if (queue.isEmpty()) {
                composer.X(-620644055);
                j31 boxPolicy = xh.d(m4.m, false);
                int boxKey = lo0.B(composer);
                yh1 boxLocals = composer.l();
                h71 boxMaterialized = pe2.y(composer, fill);
                composer.a0();
                if (composer.S) {
                    composer.k(nodeFactory);
                } else {
                    composer.k0();
                }
                uc1.x(composer, setMeasurePolicy, boxPolicy);
                uc1.x(composer, setLocals, boxLocals);
                if (composer.S || !lo0.m(composer.M(), boxKey)) {
                    ab.n(boxKey, composer, boxKey, setCompositeKey);
                }
                uc1.x(composer, setModifier, boxMaterialized);
                sa2.b("Queue is empty", null, colorResource(R.color.ikaraoke_text_secondary, composer), 0L, null, 0L,
                        null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131066);
                // composer.q(true) closes the box node opened by composer.a0() above, before
                // composer.q(false) closes the branch's group.
                composer.q(true);
                composer.q(false);
            } else {
                composer.X(-620394970);
                // jg1 receives 14, 8, 14, 8 as list padding, and the item builder k with tag 5 is
                // rebuilt only when playerState differs.
                jg1 listPadding = new jg1(14.0F, 8.0F, 14.0F, 8.0F);
                boolean playerChanged = composer.h(playerState);
                Object listContent = composer.M();
                if (playerChanged || listContent == yq.a) {
                    listContent = new k(5, playerState);
                    composer.h0(listContent);
                }
                y21.h(fill, null, listPadding, null, null, null, false, (hg0) listContent, composer, 390);
                composer.q(false);
            }
            composer.q(true);
        } else {
            composer.S();
        }
        bp1 scope = composer.s();
        if (scope != null) {
            scope.d = new kz0(playerState, onBack, changed, 1);
        }
    }

    /**
     * Keeps its own query, searching flag, error text and results across passes; each holder is
     * created the first time its slot reads yq.a and is never rebuilt afterwards. Two arguments
     * are tested with the same 0x13 mask and value 18 as QueueSection.
     */
    public static final void SearchSection(PlayerState playerState, fg0 onBack, gr composer, int changed) {
        composer.Y(-607179889);
        int dirty = changed | (composer.h(playerState) ? 4 : 2) | (composer.h(onBack) ? 32 : 16);
        if (composer.P(dirty & 1, (dirty & 0x13) != 18)) {
            Context context = (Context) composer.j(x6.b);
            Object querySlot = composer.M();
            rf1 empty = yq.a;
            // These five slot blocks are read in the same order on every pass; query, searching,
            // error and results start as empty text, false, empty text and j70.h.
            if (querySlot == empty) {
                querySlot = xa1.s("");
                composer.h0(querySlot);
            }
            t91 query = (t91) querySlot;
            Object searchingSlot = composer.M();
            if (searchingSlot == empty) {
                searchingSlot = xa1.s(Boolean.FALSE);
                composer.h0(searchingSlot);
            }
            t91 searching = (t91) searchingSlot;
            Object errorSlot = composer.M();
            if (errorSlot == empty) {
                errorSlot = xa1.s("");
                composer.h0(errorSlot);
            }
            t91 error = (t91) errorSlot;
            Object resultsSlot = composer.M();
            if (resultsSlot == empty) {
                resultsSlot = xa1.s(j70.h);
                composer.h0(resultsSlot);
            }
            t91 results = (t91) resultsSlot;
            Object scopeSlot = composer.M();
            if (scopeSlot == empty) {
                // pf.H(composer) is stored once as well, so the same scope object is given to the
                // search action on every pass.
                scopeSlot = pf.H(composer);
                composer.h0(scopeSlot);
            }
            nv coroutineScope = (nv) scopeSlot;
            FillElement fill = androidx.compose.foundation.layout.b.b;
            no columnPolicy = lo.a(pe2.b_2, m4.t, composer, 0);
            int columnKey = lo0.B(composer);
            yh1 columnLocals = composer.l();
            h71 columnMaterialized = pe2.y(composer, fill);
            vq.b.getClass();
            as nodeFactory = uq.b;
            composer.a0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.k0();
            }
            uc1.x(composer, uq.e, columnPolicy);
            uc1.x(composer, uq.d, columnLocals);
            pa setCompositeKey = uq.f;
            if (composer.S || !lo0.m(composer.M(), columnKey)) {
                ab.n(columnKey, composer, columnKey, setCompositeKey);
            }
            uc1.x(composer, uq.c, columnMaterialized);
            // 0x36 sets bits 1, 2, 4 and 5, so SectionHeader sees both its title and subtitle
            // fields as already given and tests only onBack, whose field moves from bits 4–6 here
            // to bits 7–9 there.
            SectionHeader("Search songs", "YouTube karaoke results", onBack, composer, dirty << 3 & 0x380 | 0x36);
            String queryText = (String) query.getValue();
            FillElement fillWidth = androidx.compose.foundation.layout.b.a;
            h71 fieldModifier = androidx.compose.foundation.layout.a.g(fillWidth, 18.0F, 0.0F, 2);
            Object onQueryChange = composer.M();
            if (onQueryChange == empty) {
                // The change handler az0 with tag 6 is built only once, since its one input is the
                // query holder created once above.
                onQueryChange = new az0(query, 6);
                composer.h0(onQueryChange);
            }
            xf1.a(queryText, (hg0) onQueryChange, fieldModifier, false, null, pf.i, pf.j, null, null, null, true, 0,
                    0, null, null, composer, 102236592);
            // Search needs at least two characters and no search already running
            boolean canSearch = r52.Q((String) query.getValue()).toString().length() >= 2
                    && !(Boolean) searching.getValue();
            h71 buttonModifier = androidx.compose.foundation.layout.a.f(fillWidth, 18.0F, 12.0F);
            // The search action is rebuilt when the scope, context or playerState differ; the four
            // holders it also captures are created once, so they need no test.
            boolean invalid = composer.h(coroutineScope) | composer.h(context) | composer.h(playerState);
            Object onSearch = composer.M();
            if (invalid || onSearch == empty) {
                onSearch = new i01(coroutineScope, query, searching, error, context, playerState, results);
                composer.h0(onSearch);
            }
            // canSearch is the third argument of lo0.b, and the button content is built by ko0.X
            // over the searching holder with rk tag 1.
            lo0.b((fg0) onSearch, buttonModifier, canSearch, null, null, null, null,
                    ko0.X(692492533, new rk(1, searching), composer), composer, 805306416, 504);
            // When r52.G returns false for the current error text, the text is drawn in the soft
            // danger color with padding 18 and 4; in both cases a group with a branch-specific key
            // is opened, and the shared composer.q(false) after the if closes it.
            if (!r52.G((String) error.getValue())) {
                composer.X(1107704974);
                String errorText = (String) error.getValue();
                long dangerColor = colorResource(R.color.ikaraoke_danger_soft, composer);
                sa2.b(errorText, androidx.compose.foundation.layout.a.f(e71.a, 18.0F, 4.0F), dangerColor, 0L, null, 0L,
                        null, 0L, 0, false, 0, 0, null, composer, 48, 0, 131064);
            } else {
                composer.X(1071909181);
            }
            composer.q(false);
            jg1 listPadding = androidx.compose.foundation.layout.a.b(18.0F, 2);
            // Only playerState is tested because results is the holder created once above; ej0
            // with tag 1 captures both.
            boolean playerChanged = composer.h(playerState);
            Object listContent = composer.M();
            if (playerChanged || listContent == empty) {
                listContent = new ej0(1, results, playerState);
                composer.h0(listContent);
            }
            y21.h(fill, null, listPadding, null, null, null, false, (hg0) listContent, composer, 390);
            composer.q(true);
        } else {
            composer.S();
        }
        bp1 scope = composer.s();
        if (scope != null) {
            scope.d = new kz0(playerState, onBack, changed, 0);
        }
    }

    /**
     * panel's field comes first here (4 or 2), unlike NowPlayingSection where panel is second; the
     * mask 0x93 and the value 146 work the same way for these three arguments.
     */
    public static final void AppThemeScaffold(YouTubePanel panel, PlayerState playerState, fg0 onBack, gr composer,
            int changed) {
        composer.Y(1116427046);
        int dirty = (composer.d(panel.ordinal()) ? 4 : 2) | changed | (composer.h(playerState) ? 32 : 16)
                | (composer.h(onBack) ? 256 : 128);
        if (composer.P(dirty & 1, (dirty & 0x93) != 146)) {
            FillElement fill = androidx.compose.foundation.layout.b.b;
            ot1 circleShape = pt1.a;
            // Corner values 22, 0, 0, 22 are passed to ot1 in its constructor order.
            ot1 sheetShape = new ot1(new q30(22.0F), new q30(0.0F), new q30(0.0F), new q30(22.0F));
            long container = colorResource(R.color.ikaraoke_surface_strong, composer);
            // content is derived from container through go.b, disabledContent is content passed
            // with 0.38 through xn.b, and disabledContainer is xn.g.
            long content = go.b(container, composer);
            long disabledContainer = xn.g;
            long disabledContent = xn.b(0.38F, content);
            bl defaults = be.p((fo) composer.j(go.a));
            // 16L marks an unspecified color, which falls back to the theme default
            long containerColor = container == 16L ? defaults.a : container;
            long contentColor = content == 16L ? defaults.b : content;
            long disabledContainerColor = disabledContainer == 16L ? defaults.c : disabledContainer;
            // Written with != but following the same rule as the three lines above: any value
            // other than 16L is kept, and 16L takes the matching field of defaults, so a content
            // of 16L yields defaults.d here.
            long disabledContentColor = disabledContent != 16L ? disabledContent : defaults.d;
            pf.a(fill, sheetShape, new bl(containerColor, contentColor, disabledContainerColor, disabledContentColor),
                    null, ko0.X(-2125917836, new oz0(panel, playerState, onBack), composer), composer, 196614);
        } else {
            composer.S();
        }
        bp1 scope = composer.s();
        if (scope != null) {
            scope.d = new jz0(panel, playerState, onBack, changed);
        }
    }

    /**
     * Context and resources both come from composer.j, with x6.b and x6.c, and the color is
     * resolved against the context's theme by Resources.getColor(int, Theme) before y21.b turns
     * the int into the long returned.
     */
    public static final long colorResource(int id, gr composer) {
        Context context = (Context) composer.j(x6.b);
        Resources resources = (Resources) composer.j(x6.c);
        Resources.Theme theme = context.getTheme();
        int unused = es1.a;
        return y21.b(resources.getColor(id, theme));
    }

    /**
     * Delegates with initial 0.0F, converter pg2.a and flags 33208. In animateValue, 0xe000 &
     * 33208 is 0x8000, XOR 0x6000 gives 0xE000, which is above 16384, so the spec test reduces to
     * composer.h(spec); the second alternative is false because 33208 & 0x6000 is 0.
     */
    public static final om0 animateFloat(qm0 transition, float target, nm0 spec, gr composer) {
        return animateValue(transition, 0.0F, target, pg2.a, spec, composer, 33208, 0);
    }

    /**
     * Three slots are read in order: state, updater and disposer. The om0 state is created once
     * from the first initial and target values and is returned on every pass; later initial and
     * target values are captured only by the m7 updater with tag 2, rebuilt when specChanged is 1
     * and handed to pf.n.
     */
    public static final om0 animateValue(qm0 transition, Number initial, Number target, ne2 converter, nm0 spec,
            gr composer, int changed, int defaults) {
        Object stateSlot = composer.M();
        rf1 empty = yq.a;
        if (stateSlot == empty) {
            om0 created = new om0(transition, initial, target, converter, spec);
            composer.h0(created);
            stateSlot = created;
        }
        om0 state = (om0) stateSlot;
        // In Java & binds tighter than ^, so the left test is ((0xe000 & changed) ^ 0x6000) >
        // 16384; specChanged is 1 when that holds and composer.h(spec) is true, or when the bits
        // 0x6000 of changed equal exactly 16384.
        int specChanged = (0xe000 & changed ^ 0x6000) > 16384 && composer.h(spec) || (changed & 0x6000) == 16384
                ? 1 : 0;
        Object updater = composer.M();
        if (specChanged != 0 || updater == empty) {
            m7 created = new m7(initial, state, target, spec, 2);
            composer.h0(created);
            updater = created;
        }
        pf.n((fg0) updater, composer);
        boolean transitionChanged = composer.h(transition);
        Object disposer = composer.M();
        if (transitionChanged || disposer == empty) {
            // The u6 disposer with tag 16 pairs transition with state and is rebuilt only when
            // transition differs; pf.d receives state as its key.
            disposer = new u6(16, transition, state);
            composer.h0(disposer);
        }
        pf.d(state, (hg0) disposer, composer);
        return state;
    }

    /**
     * No arguments give the shared Collections.EMPTY_LIST; otherwise so0 gets bounds 0 and
     * values.length with the array itself, and toIntArray below reads so0's fields back through
     * Arrays.copyOfRange.
     */
    public static List listOfInts(int... values) {
        if (values.length == 0) {
            return Collections.EMPTY_LIST;
        }
        return new so0(0, values.length, values);
    }

    public static final void observeLifecycle(zi2 owner, dn1 registry, hv0 lifecycle) {
        // getClass() on a null registry or lifecycle throws NullPointerException, so both are
        // required before anything is looked up.
        registry.getClass();
        lifecycle.getClass();
        aj2 tags = owner.a;
        AutoCloseable closeable;
        // The entry under the tag key is read while holding tags.a as a lock; when owner.a is null
        // there is no entry and the method does nothing.
        if (tags != null) {
            synchronized (tags.a) {
                closeable = (AutoCloseable) tags.b.get("androidx.lifecycle.savedstate.vm.tag");
            }
        } else {
            closeable = null;
        }
        wu1 controller = (wu1) closeable;
        // Only an entry that exists and whose flag j is false is used. After controller.e, a
        // lifecycle whose state is neither INITIALIZED nor ordered at or after STARTED gets a pz
        // observer and the method returns; INITIALIZED, STARTED and later states call registry.S()
        // at once.
        if (controller != null && !controller.j) {
            controller.e(lifecycle, registry);
            gv0 state = ((ov0) lifecycle).c;
            if (state != gv0.INITIALIZED && state.compareTo(gv0.STARTED) < 0) {
                lifecycle.a(new pz(lifecycle, registry));
                return;
            }
            registry.S();
        }
    }

    /**
     * Returns j70.h when writer.w is true or writer.p() is 0. Otherwise it walks upward from
     * group: each step adds writer.N(group) paired with current, current becomes writer.b(group),
     * and group moves to parentGroup, whose own parent comes from writer.D. The walk ends after
     * the first step whose parentGroup is negative.
     */
    public static final List collectIndices(w12 writer, Integer start, int group, Integer parent) {
        Object current = start;
        if (!writer.w && writer.p() != 0) {
            sq result = new xo1(writer);
            int parentGroup;
            // A given parent is used as is; otherwise writer.v is taken, and only a negative
            // writer.v falls back to writer.D(writer.b, group).
            if (parent != null) {
                parentGroup = parent;
            } else {
                parentGroup = writer.v;
                if (parentGroup < 0) {
                    parentGroup = writer.D(writer.b, group);
                }
            }
            // With no start, it is writer.i minus writer.M of writer.r(group), plus delta.b when
            // writer.s holds an f91 for this group, else plus 0. For example, i = 40, M = 32 and
            // delta.b = 3 give a start of 11.
            if (start == null) {
                int offset = writer.i - writer.M(writer.b, writer.r(group));
                pn0 deltas = writer.s;
                f91 delta;
                int extra;
                if (deltas != null && (delta = (f91) deltas.b(group)) != null) {
                    extra = delta.b;
                } else {
                    extra = 0;
                }
                start = offset + extra;
                current = start;
            }
            while (group >= 0) {
                result.b(writer.N(group), current);
                current = writer.b(group);
                if (parentGroup >= 0) {
                    int nextParent = writer.D(writer.b, parentGroup);
                    group = parentGroup;
                    parentGroup = nextParent;
                    continue;
                }
                group = parentGroup;
            }
            return (ArrayList) result.a;
        }
        return j70.h;
    }

    public static int toIntExact(long value) {
        // The cast keeps the low 32 bits, and result == value widens result back to long, so the
        // test fails whenever bits were lost: 2147483648L casts to -2147483648, which differs.
        // ic1.e receives that boolean with the format string and the value.
        int result = (int) value;
        ic1.e(result == value, "Out of range: %s", value);
        return result;
    }

    /**
     * Copies in 8192-byte chunks until read returns a negative count; a read of 0 bytes writes
     * nothing and the loop continues. The total is a long, so counts above Integer.MAX_VALUE are
     * kept. Neither stream is closed or flushed here; both stay with the caller.
     */
    public static final long copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int read = input.read(buffer);
        long total = 0L;
        for (; read >= 0; read = input.read(buffer)) {
            output.write(buffer, 0, read);
            total += (long) read;
        }
        return total;
    }

    /**
     * From API 28, mt.a builds the handler. Earlier versions reach Handler's (Looper, Callback,
     * boolean) constructor by reflection with a null callback and true. If that constructor cannot
     * be found or called, a warning is logged and a plain Handler(looper) is returned instead.
     */
    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= 28) {
            return mt.a(looper);
        }
        try {
            Class[] types = {Looper.class, Handler.Callback.class, boolean.class};
            return (Handler) Handler.class.getDeclaredConstructor(types).newInstance(looper, null, Boolean.TRUE);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
            return new Handler(looper);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    /**
     * A directory whose listFiles() returns null yields false at once. Otherwise each child is
     * handled recursively; deleteRecursive(child) is evaluated before allDeleted, so every child
     * is still visited after one returns false, and the result is true only if all of them
     * returned true. For anything that is not a directory, delete() is called and true is
     * returned.
     */
    public static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return false;
            }
            boolean allDeleted = true;
            for (File child : files) {
                if (deleteRecursive(child) && allDeleted) {
                    allDeleted = true;
                } else {
                    allDeleted = false;
                }
            }
            return allDeleted;
        }
        file.delete();
        return true;
    }

    /**
     * Does its work only below API 28; on newer versions it returns false at once. The per-view
     * ni2 state lives in the view's tag under tag_unhandled_key_event_manager and is created with
     * all three fields null on first use.
     */
    public static boolean dispatchUnhandledKey(View view, KeyEvent event) {
        Field listenerField = oi2.a;
        if (Build.VERSION.SDK_INT < 28) {
            ArrayList managers = ni2.d;
            ni2 manager = (ni2) view.getTag(R.id.tag_unhandled_key_event_manager);
            Reference reference = null;
            if (manager == null) {
                manager = new ni2();
                manager.a = null;
                manager.b = null;
                manager.c = null;
                view.setTag(R.id.tag_unhandled_key_event_manager, manager);
            }
            Reference lastEvent = manager.c;
            // manager.c weakly holds the last event seen, so when the same event object arrives
            // twice, the second call skips the lookup and returns false.
            if (lastEvent == null || lastEvent.get() != event) {
                manager.c = new WeakReference<>(event);
                if (manager.b == null) {
                    manager.b = new SparseArray<>();
                }
                SparseArray capturedKeys = manager.b;
                // getAction() of 1 is KeyEvent.ACTION_UP: for an up event the record for this key
                // code is read and removed from the array; for other actions, or when nothing was
                // removed, the record is only read.
                if (event.getAction() == 1) {
                    int index = capturedKeys.indexOfKey(event.getKeyCode());
                    if (index >= 0) {
                        reference = (WeakReference) capturedKeys.valueAt(index);
                        capturedKeys.removeAt(index);
                    }
                }
                if (reference == null) {
                    reference = (WeakReference) capturedKeys.get(event.getKeyCode());
                }
                // With a record present, the result is true unless the recorded view is still
                // attached and has a non-empty list under tag_unhandled_key_listeners, in which
                // case cv0.p() runs and false is returned. No record gives false.
                if (reference != null) {
                    View target = (View) reference.get();
                    if (target != null && target.isAttachedToWindow()) {
                        ArrayList listeners = (ArrayList) target.getTag(R.id.tag_unhandled_key_listeners);
                        if (listeners != null) {
                            int last = listeners.size() - 1;
                            if (last >= 0) {
                                listeners.get(last).getClass();
                                cv0.p();
                                return false;
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each response goes to the node whose id is the key cast to int, so only the low 32 bits of
     * the key are used. A null response, value, text, node, semantics, action or handler skips
     * just that entry, and the loop still covers all size entries.
     */
    public static void applyTranslationResponses(b7 view, LongSparseArray responses) {
        int size = responses.size();
        for (int index = 0; index < size; index++) {
            long key = responses.keyAt(index);
            ViewTranslationResponse response = (ViewTranslationResponse) responses.get(key);
            if (response != null) {
                TranslationResponseValue value = g5.j(response);
                if (value != null) {
                    CharSequence text = value.getText();
                    if (text != null) {
                        ky1 node = (ky1) view.g().b((int) key);
                        if (node != null) {
                            iy1 semantics = node.a;
                            if (semantics != null) {
                                ey1 config = semantics.d;
                                qy1 actionKey = dy1.k;
                                // The action stored under dy1.k in the node's config is fetched
                                // and, if present, its handler is called with the text wrapped in
                                // pb.
                                Object action = config.h.g(actionKey);
                                if (action == null) {
                                    action = null;
                                }
                                f1 accessibilityAction = (f1) action;
                                if (accessibilityAction != null) {
                                    hg0 handler = (hg0) accessibilityAction.b;
                                    if (handler != null) {
                                        Boolean handled = (Boolean) handler.a(new pb(text.toString()));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * && binds tighter than ||, so maxWidth is Integer.MAX_VALUE unless rs.d(constraints) is true
     * and either softWrap is set or overflow is 2. When rs.j(constraints) already equals maxWidth
     * that value is used; otherwise xa1.e(width) goes to gb1.g with rs.j and maxWidth as bounds.
     * The result is passed to pf.M with 0 and rs.g(constraints).
     */
    public static final long constrainWidth(long constraints, boolean softWrap, int overflow, float width) {
        int maxWidth;
        if (!softWrap && overflow != 2 || !rs.d(constraints)) {
            maxWidth = Integer.MAX_VALUE;
        } else {
            maxWidth = rs.h(constraints);
        }
        return pf.M(0, rs.j(constraints) != maxWidth ? gb1.g(xa1.e(width), rs.j(constraints), maxWidth) : maxWidth, 0,
                rs.g(constraints));
    }

    /**
     * Returns the h field of the focus owner reached through be.A(node) only when it is non-null
     * and its u flag is true; otherwise null.
     */
    public static final ke0 getFocusedNode(ke0 node) {
        ke0 focused = ((ae0) ((z5) be.A(node)).getFocusOwner()).h;
        if (focused != null && focused.u) {
            return focused;
        }
        return null;
    }

    /**
     * Scans records from start up to end. Each record is five ints in reader.b, and the int at
     * offset 3 added to start gives next, where the scan resumes; when reader.d(start) is true the
     * records from start + 1 up to next are searched first by recursion. For example, start 10
     * with 4 at offset 3 searches 11 to 13 and then continues at 14.
     */
    public static final Integer findGroupIndex(s12 reader, pr target, int start, int end) {
        int[] groups = reader.b;
        while (true) {
            cr composition = null;
            if (start >= end) {
                return null;
            }
            int next = groups[start * 5 + 3] + start;
            // A record matches only when reader.j is true, reader.i equals 206, reader.p equals
            // hr.e under lo0.m, and slot 0 is a cr whose h is target by identity; the first match
            // in this depth-first order is returned, and null when the range runs out.
            if (reader.j(start) && reader.i(start) == 206 && lo0.m(reader.p(groups, start), hr.e)) {
                Object slot = reader.h(start, 0);
                if (slot instanceof cr) {
                    composition = (cr) slot;
                }
                if (composition != null && composition.h == target) {
                    return start;
                }
            }
            if (reader.d(start)) {
                start++;
                Number found = findGroupIndex(reader, target, start, next);
                if (found != null) {
                    return found.intValue();
                }
            }
            start = next;
        }
    }

    /**
     * Without a coordinator in node.o the default kp1.e is returned; otherwise pf.K(coordinator).Q
     * is called with false.
     */
    public static final kp1 getFocusProperties(ke0 node) {
        tb1 coordinator = node.o;
        if (coordinator != null) {
            return pf.K(coordinator).Q(coordinator, false);
        }
        return kp1.e;
    }

    /**
     * Two entries are tried in turn: the caller's cached value, then the single static x61.h. A
     * hit needs the same layoutDirection and fontResolver by identity, an equal style under lo0.m
     * and equal density.b() values. On a miss a new x61 with style passed through xa1.A is built,
     * stored in x61.h in place of the previous entry, and returned.
     */
    public static x61 obtainCachedState(x61 cached, tr0 layoutDirection, kb2 style, t10 density, ve0 fontResolver) {
        if (cached != null && layoutDirection == cached.a && lo0.m(style, cached.b) && density.b() == cached.c.b()
                && fontResolver == cached.d) {
            return cached;
        }
        x61 last = x61.h;
        if (last != null && layoutDirection == last.a && lo0.m(style, last.b) && density.b() == last.c.b()
                && fontResolver == last.d) {
            return last;
        }
        return x61.h = new x61(layoutDirection, xa1.A(style, layoutDirection), density, fontResolver);
    }

    /**
     * Only the lower three bytes are masked with 0xff; high needs no mask because shifting by 24
     * pushes its sign-extension bits out of the int. For example, 0x12, 0x34, 0x56 and (byte) 0xF0
     * give 0x123456F0; without the mask on low, 0xF0 would widen to -16 and set every upper bit.
     */
    public static int packBytes(byte high, byte second, byte third, byte low) {
        return high << 24 | (second & 0xff) << 16 | (third & 0xff) << 8 | low & 0xff;
    }

    /**
     * The one caller in this class passes the typed password as title, the error text as message,
     * the stored password's length, the change handler as onCancel, the dismiss action as content
     * and the submit action as onConfirm. All six arguments get fields, so here the 0x12493 mask
     * can match without help from changed, unlike NowPlayingBar.
     */
    public static final void ProgressDialog(String title, String message, int length, hg0 onCancel, fg0 content,
            fg0 onConfirm, gr composer, int changed) {
        composer.Y(1918786426);
        int dirty = changed | (composer.f(title) ? 4 : 2) | (composer.f(message) ? 32 : 16)
                | (composer.d(length) ? 256 : 128) | (composer.h(onCancel) ? 2048 : 1024)
                | (composer.h(content) ? 16384 : 8192) | (composer.h(onConfirm) ? 131072 : 65536);
        if (composer.P(dirty & 1, (0x12493 & dirty) != 74898)) {
            // The f effect is rebuilt when title's field is exactly 4, length's exactly 256 or
            // onConfirm's exactly 131072, and pf.i then runs it keyed on title.
            int invalid = ((dirty & 0xe) == 4 ? 1 : 0) | ((dirty & 0x380) == 256 ? 1 : 0)
                    | ((0x70000 & dirty) == 131072 ? 1 : 0);
            Object effect = composer.M();
            if (invalid != 0 || effect == yq.a) {
                effect = new f(title, length, onConfirm, null);
                composer.h0(effect);
            }
            pf.i(composer, (vg0) effect, title);
            // dirty >> 12 & 0xe moves content's field from bits 13–15 down to bits 1–3, the first
            // slot for be.a, whose first argument content is; the other flags are fixed at
            // 0x1b0c30.
            be.a(content, pf.q, null, ko0.X(1396165316, new dz0(content, 1), composer), pf.s,
                    ko0.X(1162194503, new zp(length, onCancel, message, title), composer), null, 0L, 0L, 0L, 0L, null,
                    composer, dirty >> 12 & 0xe | 0x1b0c30, 16276);
        } else {
            composer.S();
        }
        bp1 scope = composer.s();
        if (scope != null) {
            scope.d = new pz0(title, message, length, onCancel, content, onConfirm, changed);
        }
    }

    /**
     * Searches depth-first from node.h's m, or from what be.d pushes for node.h when m is null,
     * using an x91 stack of initial size 16. A popped node whose k lacks 0x400 is expanded through
     * be.d; otherwise its m chain is walked to the first node whose j has 0x400. Returns null when
     * the stack empties or when node.h.u is false.
     */
    public static final ke0 findNearestAncestor(ke0 node) {
        boolean attached = node.h.u;
        if (attached) {
            if (!attached) {
                sm0.b("visitChildren called on an unattached node");
            }
            x91 stack = new x91(new g71[16]);
            g71 head = node.h;
            g71 child = head.m;
            if (child == null) {
                be.d(stack, head);
            } else {
                stack.b(child);
            }
            while (true) {
                int size = stack.j;
                if (size == 0) {
                    return null;
                }
                size--;
                g71 current = (g71) stack.k(size);
                if ((current.k & 0x400) == 0) {
                    be.d(stack, current);
                    continue;
                }
                // Within a match, an attached ke0 whose J0() ordinal is 0, 1 or 2 is returned;
                // ordinal 3 moves on; any other ordinal calls cv0.a() and returns null. A g10 with
                // exactly one flagged delegate continues with that delegate; with several, all go
                // onto branches, and be.g(branches) supplies the next node.
                for (; current != null; current = current.m) {
                    if ((current.j & 0x400) != 0) {
                        x91 branches = null;
                        while (current != null) {
                            if (current instanceof ke0) {
                                ke0 focusNode = (ke0) current;
                                if (focusNode.h.u) {
                                    int ordinal = focusNode.J0().ordinal();
                                    if (ordinal == 0 || ordinal == 1 || ordinal == 2) {
                                        return focusNode;
                                    }
                                    if (ordinal != 3) {
                                        cv0.a();
                                        return null;
                                    }
                                }
                            } else if ((current.j & 0x400) != 0 && current instanceof g10) {
                                g71 delegate = ((g10) current).w;
                                int count = 0;
                                for (; delegate != null; delegate = delegate.m) {
                                    if ((delegate.j & 0x400) != 0) {
                                        if (++count == 1) {
                                            current = delegate;
                                        } else {
                                            if (branches == null) {
                                                branches = new x91(new g71[16]);
                                            }
                                            if (current != null) {
                                                branches.b(current);
                                                current = null;
                                            }
                                            branches.b(delegate);
                                        }
                                    }
                                }
                                if (count == 1) {
                                    continue;
                                }
                            }
                            current = be.g(branches);
                        }
                        break;
                    }
                }
            }
        }
        return null;
    }

    public static wa createDefaultAnimation() {
        return new wa(Float.valueOf(0.0F), pg2.a, Float.valueOf(0.01F), 8);
    }

    public static final long keyCodeToKey(KeyEvent event) {
        return y21.g(event.getKeyCode());
    }

    /**
     * Bit 1 of mask forces capacity 0 and bit 2 forces SUSPEND before capacity is examined. Under
     * SUSPEND, -2 gives kj(ql.b), -1 gives ks(1, DROP_OLDEST), 0 gives kj(0), Integer.MAX_VALUE
     * gives kj(Integer.MAX_VALUE) and any other value kj(capacity). Any other overflow gives ks(1,
     * overflow) for -2 and 0, kj(Integer.MAX_VALUE) for the maximum, and ks(capacity, overflow)
     * otherwise; -1 is rejected.
     */
    public static kj createChannel(int capacity, int mask, ij onBufferOverflow) {
        if ((mask & 1) != 0) {
            capacity = 0;
        }
        // For example, createChannel(5, 2, x) ignores x, takes SUSPEND and returns kj(5), while
        // createChannel(5, 1, x) first turns 5 into 0.
        int overflowDefault = mask & 2;
        ij suspend = ij.SUSPEND;
        if (overflowDefault != 0) {
            onBufferOverflow = suspend;
        }
        if (capacity != -2) {
            if (capacity != -1) {
                if (capacity != 0) {
                    if (capacity != Integer.MAX_VALUE) {
                        if (onBufferOverflow == suspend) {
                            return new kj(capacity);
                        }
                        return new ks(capacity, onBufferOverflow);
                    }
                    return new kj(Integer.MAX_VALUE);
                }
                if (onBufferOverflow == suspend) {
                    return new kj(0);
                }
                return new ks(1, onBufferOverflow);
            }
            if (onBufferOverflow == suspend) {
                ij dropOldest = ij.DROP_OLDEST;
                return new ks(1, dropOldest);
            }
            // -1 with any overflow other than SUSPEND goes to cv0.i with the message, and null is
            // returned if that call comes back.
            cv0.i("CONFLATED capacity cannot be used with non-default onBufferOverflow");
            return null;
        }
        if (onBufferOverflow == suspend) {
            Object closed = kj.i;
            rl.a.getClass();
            int defaultCapacity = ql.b;
            return new kj(defaultCapacity);
        }
        return new ks(1, onBufferOverflow);
    }

    /**
     * Returns null below API 31 or when the display has no corner at that position. Each known
     * position 0 to 3 keeps the same number in nt1; any other value goes to cv0.i with the
     * message, and null is returned if that call comes back.
     */
    public static nt1 getRoundedCornerInfo(Display display, int corner) {
        if (Build.VERSION.SDK_INT >= 31) {
            RoundedCorner roundedCorner = display.getRoundedCorner(corner);
            if (roundedCorner != null) {
                int position = roundedCorner.getPosition();
                int mapped;
                if (position != 0) {
                    mapped = 1;
                    if (position != 1) {
                        mapped = 2;
                        if (position != 2) {
                            mapped = 3;
                            if (position != 3) {
                                cv0.i(ab.h("Invalid position: ", position));
                                return null;
                            }
                        }
                    }
                } else {
                    mapped = 0;
                }
                int radius = roundedCorner.getRadius();
                Point center = roundedCorner.getCenter();
                return new nt1(mapped, radius, center);
            }
        }
        return null;
    }

    /**
     * state's field is computed only when (changed & 6) is 0, text's only when (changed & 0x30) is
     * 0 and exitFeedback's only when (changed & 0xc00) is 0, so a caller can pass them pre-set, as
     * ShowOverlayLayer does. The modifier slot is always set to 0x180.
     */
    public static final void RenderOverlay(xt state, fg0 text, h71 modifier, n92 exitFeedback, gr composer,
            int changed) {
        composer.Y(645832757);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composer.f(state) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int dirtyAll = ((changed & 0x30) == 0 ? dirty | (composer.h(text) ? 32 : 16) : dirty) | 0x180;
        if ((changed & 0xc00) == 0) {
            dirtyAll |= composer.h(exitFeedback) ? 2048 : 1024;
        }
        // 0x493 covers bits 0, 1, 4, 7 and 10, and bit 7 is always set by 0x180, so skipping needs
        // bit 0 clear, bits 1, 4 and 10 set, and composer.B() true.
        if ((dirtyAll & 0x493) == 1170 && composer.B()) {
            composer.S();
        } else {
            wt value = (wt) state.a.getValue();
            // When state.a does not hold a vt, nothing is drawn: an n7 without the modifier goes
            // to scope.d and the call returns before the k4 at the end is stored.
            if (!(value instanceof vt)) {
                bp1 scope = composer.s();
                if (scope != null) {
                    scope.d = new n7(state, text, exitFeedback, changed);
                    return;
                }
                return;
            }
            boolean valueChanged = composer.f(value);
            Object overlay = composer.M();
            // The rt overlay, wrapping be.B of the value's a field, is rebuilt when the vt value
            // differs. bu.d receives dirtyAll & 0x1ff0, which keeps the text, modifier and
            // exitFeedback fields.
            if (valueChanged || overlay == yq.a) {
                overlay = new rt(be.B(((vt) value).a));
                composer.h0(overlay);
            }
            bu.d((rt) overlay, text, exitFeedback, composer, dirtyAll & 0x1ff0);
            // After drawing, modifier is replaced by e71.a, so the k4 restart object keeps the
            // caller's modifier only on the skip path.
            modifier = e71.a;
        }
        h71 usedModifier = modifier;
        bp1 scope = composer.s();
        if (scope != null) {
            scope.d = new k4(state, text, usedModifier, exitFeedback, changed);
        }
    }

    /**
     * Maps KeyEvent.ACTION_DOWN (0) to 2, ACTION_UP (1) to 1 and every other action, such as
     * ACTION_MULTIPLE, to 0.
     */
    public static final int keyActionType(KeyEvent event) {
        int action = event.getAction();
        if (action != 0) {
            if (action != 1) {
                return 0;
            }
            return 1;
        }
        return 2;
    }

    /**
     * Fields for state, text, exitFeedback, dismissible and content are computed only when the
     * caller left them 0 in changed; modifier's slot is always 0xc00. On the drawing path the box
     * ignores modifier and starts from e71.a, wrapped by j72.a with m4.z and an f over state with
     * tag 13 when dismissible is true.
     */
    public static final void ShowOverlayLayer(xt state, fg0 text, n92 exitFeedback, h71 modifier, boolean dismissible,
            cq content, gr composer, int changed) {
        composer.Y(-84584070);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composer.f(state) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.h(text) ? 32 : 16;
        }
        int dirtyAll = ((changed & 0x180) == 0 ? dirty | (composer.h(exitFeedback) ? 256 : 128) : dirty) | 0xc00;
        if ((changed & 0x6000) == 0) {
            dirtyAll |= composer.g(dismissible) ? 16384 : 8192;
        }
        if ((0x30000 & changed) == 0) {
            dirtyAll |= composer.h(content) ? 131072 : 65536;
        }
        h71 usedModifier;
        if ((0x12493 & dirtyAll) == 74898 && composer.B()) {
            composer.S();
            usedModifier = modifier;
        } else {
            usedModifier = e71.a;
            h71 boxModifier = dismissible ? j72.a(usedModifier, m4.z, new f(state, null, 13)) : usedModifier;
            j31 boxPolicy = xh.d(m4.i, true);
            int boxKey = lo0.B(composer);
            yh1 boxLocals = composer.l();
            h71 boxMaterialized = pe2.y(composer, boxModifier);
            vq.b.getClass();
            as nodeFactory = uq.b;
            composer.a0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.k0();
            }
            uc1.x(composer, uq.e, boxPolicy);
            uc1.x(composer, uq.d, boxLocals);
            pa setCompositeKey = uq.f;
            if (composer.S || !lo0.m(composer.M(), boxKey)) {
                ab.n(boxKey, composer, boxKey, setCompositeKey);
            }
            uc1.x(composer, uq.c, boxMaterialized);
            // content's field, bits 16–18, shifted right by 15 becomes bits 1–3 of the value
            // passed to content.g.
            content.g(composer, dirtyAll >> 15 & 0xe);
            // dirtyAll & 0x7e passes the state and text fields unchanged, and << 3 & 0x1c00 moves
            // exitFeedback from bits 7–9 to bits 10–12, its slot in RenderOverlay. Since these
            // fields are never 0 here, RenderOverlay does not test them again; its modifier
            // argument is null.
            RenderOverlay(state, text, null, exitFeedback, composer, dirtyAll & 0x7e | dirtyAll << 3 & 0x1c00);
            composer.q(true);
        }
        bp1 scope = composer.s();
        if (scope != null) {
            scope.d = new ot(state, text, exitFeedback, usedModifier, dismissible, content, changed);
        }
    }

    /**
     * With a handler found under m4.B, only the handler receives the exception. If the lookup or
     * the handler throws something other than exception, that error is wrapped in a
     * RuntimeException with the message, o6.l is applied with the first exception, and the wrapper
     * goes to lo0.J; the same object rethrown goes to lo0.J unchanged. With no handler, lo0.J gets
     * the first exception.
     */
    public static final void handleCoroutineException(ev context, Throwable exception) {
        try {
            hv handler = (hv) context.o(m4.B);
            if (handler != null) {
                handler.q(context, exception);
                return;
            }
        } catch (Throwable handlerError) {
            if (exception != handlerError) {
                RuntimeException wrapped = new RuntimeException("Exception while trying to handle coroutine exception",
                        handlerError);
                o6.l(wrapped, exception);
                exception = wrapped;
            }
            lo0.J(context, exception);
            return;
        }
        lo0.J(context, exception);
    }

    /**
     * Nine arguments get fields in dirty: settings at bits 1–3, credits 7–9, pulseRemainder 10–12,
     * then espState, coinOperated, productionMode, onClose and onExit, up to onSettingsChange at
     * 28–30. localSongs has no computed field at bits 4–6 and is tested later with composer.h. The
     * other three callbacks use dirty2, where 0xc00 fills modifier's slot.
     */
    public static final void AdminScreen(AppSettings settings, List localSongs, int credits, int pulseRemainder,
            c80 espState, boolean coinOperated, Scope productionMode, fg0 onClose, fg0 onExit, hg0 onSettingsChange,
            hg0 onCreditsChange, hg0 onSongsChange, fg0 onRefresh, h71 modifier, gr composer, int changed) {
        // The whole body is wrapped because PackageManager.getPackageInfo throws the checked
        // NameNotFoundException, which this method does not declare; sneakyThrow rethrows whatever
        // is caught as the same object.
        try {
            composer.Y(1698541647);
            int dirty = changed | (composer.f(settings) ? 4 : 2) | (composer.d(credits) ? 256 : 128)
                    | (composer.d(pulseRemainder) ? 2048 : 1024) | (composer.h(espState) ? 16384 : 8192)
                    | (composer.g(coinOperated) ? 131072 : 65536)
                    | (composer.d(productionMode.ordinal()) ? 1048576 : 524288)
                    | (composer.h(onClose) ? 8388608 : 4194304) | (composer.h(onExit) ? 67108864 : 33554432)
                    | (composer.h(onSettingsChange) ? 536870912 : 268435456);
            int dirty2 = 0xc00 | (composer.h(onCreditsChange) ? 4 : 2) | (composer.h(onSongsChange) ? 32 : 16)
                    | (composer.h(onRefresh) ? 256 : 128);
            // 0x12492493 covers bit 0 and the low flag bit of every three-bit field; bit 4 belongs
            // to localSongs and only changed can set it, so with changed equal to 0 the first test
            // is true and so is the second argument. dirty2's 0x493 test needs bit 10, which 0xc00
            // always supplies.
            if (composer.P(dirty & 1, (dirty & 0x12492493) != 306783378 || (dirty2 & 0x493) != 1170)) {
                Context context = (Context) composer.j(x6.b);
                // activity is null for any other host; the f01 handler built below still receives
                // it.
                MainActivity activity = context instanceof MainActivity ? (MainActivity) context : null;
                Object scopeSlot = composer.M();
                rf1 empty = yq.a;
                if (scopeSlot == empty) {
                    scopeSlot = pf.H(composer);
                    composer.h0(scopeSlot);
                }
                nv coroutineScope = (nv) scopeSlot;
                Object engineSlot = composer.M();
                if (engineSlot == empty) {
                    // Reuse the cached Flutter engine for the admin UI, creating it on first use
                    engineSlot = (nc0) ((HashMap) r3.o().i).get("ikaraoke_admin_engine");
                    // A new engine is built on the application context, refused with
                    // AssertionError if its o field already has a target, pointed at this context,
                    // given a kw with the bundle path from dn1.L() and adminMain through its
                    // executor, and stored under the same key so later passes and screens find it.
                    if (engineSlot == null) {
                        nc0 created = new nc0(context.getApplicationContext());
                        engineSlot = created;
                        xj1 platformViews = created.o;
                        if (platformViews.i != null) {
                            throw new AssertionError("A PlatformViewsController can only be attached to a single output target.\nattach was called while the PlatformViewsController was already attached.");
                        }
                        platformViews.i = context;
                        lw executor;
                        new zq0(executor = created.c, 21);
                        String bundlePath = (String) ((yc0) dn1.L().i).d.c;
                        executor.c(new kw(bundlePath, "adminMain"));
                        created.g.a();
                        ((HashMap) r3.o().i).put("ikaraoke_admin_engine", engineSlot);
                    }
                    // The engine goes into the slot once, so later passes skip the map lookup
                    // altogether.
                    composer.h0(engineSlot);
                }
                nc0 engine = (nc0) engineSlot;
                boolean engineChanged = composer.f(engine);
                Object channelSlot = composer.M();
                // The l61 is rebuilt only when engine differs under composer.f; its name is a
                // fixed string.
                if (engineChanged || channelSlot == empty) {
                    channelSlot = new l61(engine.c.l, "com.zaltazo.ikaraoke/admin_methods");
                    composer.h0(channelSlot);
                }
                l61 channel = (l61) channelSlot;
                // pendingCall, itemsState and the five result holders below each start as a holder
                // created once, and all are passed to f01.
                Object pendingSlot = composer.M();
                if (pendingSlot == empty) {
                    pendingSlot = xa1.s(null);
                    composer.h0(pendingSlot);
                }
                t91 pendingCall = (t91) pendingSlot;
                Object itemsSlot = composer.M();
                if (itemsSlot == empty) {
                    itemsSlot = xa1.s(j70.h);
                    composer.h0(itemsSlot);
                }
                t91 itemsState = (t91) itemsSlot;
                Object selectVideoSlot = composer.M();
                if (selectVideoSlot == empty) {
                    selectVideoSlot = xa1.s(null);
                    composer.h0(selectVideoSlot);
                }
                t91 selectVideoResult = (t91) selectVideoSlot;
                // Each launcher follows one pattern: a b3 contract with a kind number, an az0
                // callback built once over its own holder (tags 4, 5, 7, 8, 9), and o6.Z combining
                // them with flags 48. Kinds are 0 for the two video pickers, 1 for the file
                // picker, and 2 for export and backup.
                b3 selectVideoContract = new b3(0);
                Object selectVideoCallback = composer.M();
                if (selectVideoCallback == empty) {
                    selectVideoCallback = new az0(selectVideoResult, 4);
                    composer.h0(selectVideoCallback);
                }
                f21 selectVideoLauncher = o6.Z(selectVideoContract, (hg0) selectVideoCallback, composer, 48);
                Object fileSlot = composer.M();
                if (fileSlot == empty) {
                    fileSlot = xa1.s(null);
                    composer.h0(fileSlot);
                }
                t91 fileResult = (t91) fileSlot;
                b3 fileContract = new b3(1);
                Object fileCallback = composer.M();
                if (fileCallback == empty) {
                    fileCallback = new az0(fileResult, 5);
                    composer.h0(fileCallback);
                }
                f21 fileLauncher = o6.Z(fileContract, (hg0) fileCallback, composer, 48);
                Object scoreVideoSlot = composer.M();
                if (scoreVideoSlot == empty) {
                    scoreVideoSlot = xa1.s(null);
                    composer.h0(scoreVideoSlot);
                }
                t91 scoreVideoResult = (t91) scoreVideoSlot;
                b3 scoreVideoContract = new b3(0);
                Object scoreVideoCallback = composer.M();
                if (scoreVideoCallback == empty) {
                    scoreVideoCallback = new az0(scoreVideoResult, 7);
                    composer.h0(scoreVideoCallback);
                }
                f21 scoreVideoLauncher = o6.Z(scoreVideoContract, (hg0) scoreVideoCallback, composer, 48);
                Object exportSlot = composer.M();
                if (exportSlot == empty) {
                    exportSlot = xa1.s(null);
                    composer.h0(exportSlot);
                }
                t91 exportResult = (t91) exportSlot;
                b3 exportContract = new b3(2);
                Object exportCallback = composer.M();
                if (exportCallback == empty) {
                    exportCallback = new az0(exportResult, 8);
                    composer.h0(exportCallback);
                }
                f21 exportLauncher = o6.Z(exportContract, (hg0) exportCallback, composer, 48);
                Object backupSlot = composer.M();
                if (backupSlot == empty) {
                    backupSlot = xa1.s(null);
                    composer.h0(backupSlot);
                }
                t91 backupResult = (t91) backupSlot;
                b3 backupContract = new b3(2);
                Object backupCallback = composer.M();
                if (backupCallback == empty) {
                    backupCallback = new az0(backupResult, 9);
                    composer.h0(backupCallback);
                }
                f21 backupLauncher = o6.Z(backupContract, (hg0) backupCallback, composer, 48);
                Object hardwareSlot = composer.M();
                if (hardwareSlot == empty) {
                    kq0 hardwareInfo = kq0.a;
                    // The hardware id, version name and version code are each computed once, the
                    // first time their slot is read, and read back unchanged on later passes.
                    hardwareSlot = kq0.o(context);
                    composer.h0(hardwareSlot);
                }
                String hardwareId = (String) hardwareSlot;
                Object versionNameSlot = composer.M();
                if (versionNameSlot == empty) {
                    kq0 hardwareInfo = kq0.a;
                    context.getClass();
                    // A null versionName is stored as "unknown".
                    versionNameSlot = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    if (versionNameSlot == null) {
                        versionNameSlot = "unknown";
                    }
                    composer.h0(versionNameSlot);
                }
                String versionName = (String) versionNameSlot;
                Object versionCodeSlot = composer.M();
                if (versionCodeSlot == empty) {
                    kq0 hardwareInfo = kq0.a;
                    context.getClass();
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // From API 28 getLongVersionCode() is cast to int, which keeps its low 32
                    // bits; older versions use the int versionCode field.
                    versionCodeSlot = Build.VERSION.SDK_INT >= 28 ? (int) packageInfo.getLongVersionCode()
                            : packageInfo.versionCode;
                    composer.h0(versionCodeSlot);
                }
                int versionCode = ((Number) versionCodeSlot).intValue();
                Object[] handlerKeys = new Object[8];
                Boolean coinKey = coinOperated;
                Integer creditsKey = credits;
                Integer remainderKey = pulseRemainder;
                handlerKeys[0] = channel;
                handlerKeys[1] = settings;
                handlerKeys[2] = localSongs;
                handlerKeys[3] = productionMode;
                handlerKeys[4] = coinKey;
                handlerKeys[5] = creditsKey;
                handlerKeys[6] = remainderKey;
                handlerKeys[7] = espState;
                // invalid tests channel, onRefresh (dirty2 field 256), onExit (field 67108864),
                // activity, onSettingsChange (field 536870912) and context; invalid2 adds
                // settings, credits, pulseRemainder and localSongs; invalid3 adds productionMode,
                // espState, coinOperated, onClose, onCreditsChange, the scope, every launcher and
                // onSongsChange.
                boolean invalid = composer.h(channel) | (dirty2 & 0x380) == 256 | (0xe000000 & dirty) == 67108864
                        | composer.h(activity) | (0x70000000 & dirty) == 536870912 | composer.h(context);
                int settingsBits = dirty & 0xe;
                int creditsBits = dirty & 0x380;
                int remainderBits = dirty & 0x1c00;
                boolean invalid2 = invalid | settingsBits == 4 | creditsBits == 256 | remainderBits == 2048
                        | composer.h(localSongs);
                int espBits = dirty & 0xe000;
                // espBits == 16384 || composer.h(espState) short-circuits, so composer.h(espState)
                // is not called when espState's field is already 16384; every other term uses |
                // and always runs.
                boolean invalid3 = (dirty & 0x380000) == 1048576 | (invalid2 | (espBits == 16384 || composer.h(espState))
                        | (dirty & 0x70000) == 131072 | (0x1c00000 & dirty) == 8388608 | (dirty2 & 0xe) == 4
                        | composer.h(coroutineScope)) | composer.h(selectVideoLauncher) | (dirty2 & 0x70) == 32
                        | composer.h(fileLauncher) | composer.h(scoreVideoLauncher) | composer.h(exportLauncher)
                        | composer.h(backupLauncher);
                Object handler = composer.M();
                // The f01 handler captures every argument except modifier, plus all holders,
                // launchers and computed values, and is rebuilt only when invalid3 is true or the
                // slot reads yq.a; pf.g gets it with the eight keys above.
                if (invalid3 || handler == empty) {
                    handler = new f01(channel, onRefresh, onExit, activity, settings, context, coinOperated, onClose,
                            onCreditsChange, coroutineScope, selectVideoLauncher, localSongs, fileLauncher,
                            scoreVideoLauncher, exportLauncher, backupLauncher, onSettingsChange, hardwareId, credits,
                            pulseRemainder, versionName, versionCode, espState, productionMode, itemsState, pendingCall,
                            selectVideoResult, onSongsChange, fileResult, scoreVideoResult, exportResult, backupResult);
                    composer.h0(handler);
                }
                pf.g(handlerKeys, (hg0) handler, composer);
                // The push effect is keyed on localSongs.size() rather than the list, so a new
                // list of the same size leaves that key unchanged; pushInvalid still tests the
                // list itself with composer.h.
                Object[] pushKeys = {settings, localSongs.size(), credits, pulseRemainder, coinOperated, espState};
                boolean pushInvalid = composer.h(channel) | composer.h(context) | creditsBits == 256
                        | remainderBits == 2048 | composer.h(localSongs) | (espBits == 16384 || composer.h(espState))
                        | settingsBits == 4;
                Object pushEffect = composer.M();
                if (pushInvalid || pushEffect == empty) {
                    // b11 receives the channel, settings, context, hardware id, credits,
                    // remainder, songs, both version values and espState, with a trailing null.
                    b11 created = new b11(channel, settings, context, hardwareId, credits, pulseRemainder, localSongs,
                            versionName, versionCode, espState, null);
                    composer.h0(created);
                    pushEffect = created;
                }
                pf.l(pushKeys, (vg0) pushEffect, composer);
                boolean engineChanged2 = composer.h(engine);
                Object viewFactory = composer.M();
                // The view factory b01 with tag 1 is rebuilt only for a different engine, and the
                // update qb with tag 9 is built once; both go to the interop view along with the
                // caller's modifier.
                if (engineChanged2 || viewFactory == empty) {
                    viewFactory = new b01(engine, 1);
                    composer.h0(viewFactory);
                }
                hg0 factory = (hg0) viewFactory;
                Object viewUpdate = composer.M();
                if (viewUpdate == empty) {
                    viewUpdate = new qb(9);
                    composer.h0(viewUpdate);
                }
                androidx.compose.ui.viewinterop.a.b(factory, modifier, (hg0) viewUpdate, null, composer, 3120, 20);
            } else {
                composer.S();
            }
            bp1 scope = composer.s();
            if (scope != null) {
                scope.d = new g01(settings, localSongs, credits, pulseRemainder, espState, coinOperated, productionMode,
                        onClose, onExit, onSettingsChange, onCreditsChange, onSongsChange, onRefresh, modifier, changed);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * True only when node.o exists and its v is non-null with both J() and I() returning true;
     * node.o is read twice and checked for null each time.
     */
    public static final boolean hasVisibleFocus(ke0 node) {
        tb1 coordinator = node.o;
        if (coordinator != null) {
            hs0 layout = coordinator.v;
            if (layout != null && layout.J()) {
                tb1 coordinator2 = node.o;
                if (coordinator2 != null) {
                    hs0 layout2 = coordinator2.v;
                    if (layout2 != null && layout2.I()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * queue, songs and pulses get no computed field (bits 10–12 and 13–15 of dirty, bits 7–9 of
     * dirty2); queue and songs are tested later with composer.h, and pulses only reaches the
     * restart object. The slots of onVolumeChange and onTempoChange are pre-filled by 0x36000, and
     * modifier's by dirty4's 0x6000.
     */
    public static final void HomeScreen(AppSettings settings, Scope productionMode, boolean coinOperated, List queue,
            List songs, int credits, boolean scoreVisible, PlaybackMode mode, Integer score,
            PlaybackState playbackState, PlayerSource playerSource, int volumePercent, int pulses, int tempoPercent,
            hg0 onVolumeChange, hg0 onTempoChange, int remoteVersion, boolean countdownVisible, int countdownSeconds,
            ExoPlayer player, boolean youtubeActive, String youtubeTitle, int youtubePosition, int youtubeDuration,
            String youtubeStatus, fg0 onOpenAdmin, fg0 onPlayerRelease, hg0 onAddSongs, fg0 onSkip, hg0 onRemove,
            hg0 onSearch, fg0 onOpenSettings, fg0 onInsertCoin, vg0 onCommand, h71 modifier, gr composer,
            int changed) {
        composer.Y(648701887);
        int dirty = changed | (composer.f(settings) ? 4 : 2) | (composer.d(productionMode.ordinal()) ? 32 : 16);
        dirty |= composer.g(coinOperated) ? 256 : 128;
        dirty |= composer.d(credits) ? 131072 : 65536;
        dirty |= composer.g(scoreVisible) ? 1048576 : 524288;
        dirty |= composer.d(mode.ordinal()) ? 8388608 : 4194304;
        dirty |= composer.f(score) ? 67108864 : 33554432;
        dirty |= composer.h(playbackState) ? 536870912 : 268435456;
        int dirty2 = 0x36000 | (composer.f(playerSource) ? 4 : 2) | (composer.d(volumePercent) ? 32 : 16)
                | (composer.d(tempoPercent) ? 2048 : 1024) | (composer.d(remoteVersion) ? 1048576 : 524288)
                | (composer.g(countdownVisible) ? 8388608 : 4194304)
                | (composer.d(countdownSeconds) ? 67108864 : 33554432) | (composer.h(player) ? 536870912 : 268435456);
        int dirty3 = (composer.g(youtubeActive) ? 4 : 2) | (composer.f(youtubeTitle) ? 32 : 16)
                | (composer.d(youtubePosition) ? 256 : 128) | (composer.d(youtubeDuration) ? 2048 : 1024)
                | (composer.f(youtubeStatus) ? 16384 : 8192) | (composer.h(onOpenAdmin) ? 131072 : 65536)
                | (composer.h(onPlayerRelease) ? 1048576 : 524288) | (composer.h(onAddSongs) ? 8388608 : 4194304)
                | (composer.h(onSkip) ? 67108864 : 33554432) | (composer.h(onRemove) ? 536870912 : 268435456);
        int dirty4 = 0x6000 | (composer.h(onSearch) ? 4 : 2) | (composer.h(onOpenSettings) ? 32 : 16)
                | (composer.h(onInsertCoin) ? 256 : 128) | (composer.h(onCommand) ? 2048 : 1024);
        // dirty2's mask 0x12492413 leaves out bit 7, the low flag of pulses, and 306783250 lacks
        // it too. dirty's mask includes bits 10 and 13 for queue and songs, which only changed can
        // set, so with changed equal to 0 the block always runs.
        if (composer.P(dirty & 1,
                (dirty & 0x12492493) != 306783378 || (dirty2 & 0x12492413) != 306783250
                || (dirty3 & 0x12492493) != 306783378 || (dirty4 & 0x2493) != 9362)) {
            Context context = (Context) composer.j(x6.b);
            Object scopeSlot = composer.M();
            rf1 empty = yq.a;
            if (scopeSlot == empty) {
                scopeSlot = pf.H(composer);
                composer.h0(scopeSlot);
            }
            nv coroutineScope = (nv) scopeSlot;
            Object engineSlot = composer.M();
            if (engineSlot == empty) {
                // Reuse the cached Flutter engine for the home UI, creating it on first use
                engineSlot = (nc0) ((HashMap) r3.o().i).get("ikaraoke_home_engine");
                // Beyond what AdminScreen does, a loader whose a flag is false raises
                // AssertionError before the executor is given the entry named main.
                if (engineSlot == null) {
                    nc0 created = new nc0(context.getApplicationContext());
                    engineSlot = created;
                    xj1 platformViews = created.o;
                    if (platformViews.i != null) {
                        throw new AssertionError("A PlatformViewsController can only be attached to a single output target.\nattach was called while the PlatformViewsController was already attached.");
                    }
                    platformViews.i = context;
                    lw executor;
                    new zq0(executor = created.c, 21);
                    yc0 loader = (yc0) dn1.L().i;
                    if (!loader.a) {
                        throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
                    }
                    executor.c(new kw((String) loader.d.c, "main"));
                    created.g.a();
                    ((HashMap) r3.o().i).put("ikaraoke_home_engine", engineSlot);
                }
                composer.h0(engineSlot);
            }
            nc0 engine = (nc0) engineSlot;
            boolean engineChanged = composer.f(engine);
            Object channelSlot = composer.M();
            if (engineChanged || channelSlot == empty) {
                channelSlot = new l61(engine.c.l, "com.zaltazo.ikaraoke/home_methods");
                composer.h0(channelSlot);
            }
            l61 channel = (l61) channelSlot;
            // The release effect ej0 with tag 4 is rebuilt when onPlayerRelease's field is exactly
            // 1048576 or player differs, and pf.e gets player and onPlayerRelease as keys.
            boolean releaseInvalid = (dirty3 & 0x380000) == 1048576 | composer.h(player);
            Object releaseEffect = composer.M();
            if (releaseInvalid || releaseEffect == empty) {
                releaseEffect = new ej0(4, player, onPlayerRelease);
                composer.h0(releaseEffect);
            }
            pf.e(player, onPlayerRelease, (hg0) releaseEffect, composer);
            // The wy0 handler below receives these wrappers, and its rebuild test checks each of
            // them with composer.f.
            t91 volumeState = xa1.y(volumePercent, composer);
            t91 modeState = xa1.y(mode, composer);
            t91 tempoEnabledState = xa1.y(settings.I, composer);
            t91 onSkipState = xa1.y(onSkip, composer);
            t91 onTempoChangeState = xa1.y(onTempoChange, composer);
            t91 tempoState = xa1.y(tempoPercent, composer);
            t91 onVolumeChangeState = xa1.y(onVolumeChange, composer);
            Object audioSlot = composer.M();
            if (audioSlot == empty) {
                // The audio service is fetched once; getClass() turns a null service into
                // NullPointerException before the cast.
                Object systemService = context.getSystemService("audio");
                systemService.getClass();
                audioSlot = (AudioManager) systemService;
                composer.h0(audioSlot);
            }
            AudioManager manager = (AudioManager) audioSlot;
            int sourceBits = dirty2 & 0xe;
            t91 playerSourceState = xa1.y(playerSource, composer);
            PlayerState2 currentEntry = (PlayerState2) rn.t0(queue);
            MediaInfo media;
            boolean currentFlag;
            // currentFlag is true only when there is a current entry, its media b is non-null and
            // media.b() returns true; media is assigned only after the entry passed its null
            // check.
            if (currentEntry != null && (media = currentEntry.b) != null && media.b()) {
                currentFlag = true;
            } else {
                currentFlag = false;
            }
            t91 currentFlagState = xa1.y(currentFlag, composer);
            boolean handlerInvalid = composer.h(channel) | composer.f(tempoEnabledState)
                    | composer.f(onTempoChangeState) | composer.f(onVolumeChangeState) | composer.h(manager)
                    | composer.f(modeState) | composer.f(currentFlagState) | composer.h(player)
                    | composer.f(playerSourceState) | composer.f(onSkipState) | composer.f(volumeState)
                    | composer.f(tempoState);
            Object handlerSlot = composer.M();
            if (handlerInvalid || handlerSlot == empty) {
                handlerSlot = new wy0(manager, player, channel, tempoEnabledState, onTempoChangeState,
                        onVolumeChangeState, modeState, currentFlagState, playerSourceState, onSkipState, volumeState,
                        tempoState);
                composer.h0(handlerSlot);
            }
            hg0 handler = (hg0) handlerSlot;
            // pf.d is given the static of2.a as key, together with the handler from handlerSlot,
            // which handlerInvalid rebuilds.
            pf.d(of2.a, handler, composer);
            // The remote effect k01 with tag 2 is keyed on settings.V and rebuilt when context
            // differs or settings' field is exactly 4.
            Boolean remoteEnabled = settings.V;
            boolean contextChanged = composer.h(context);
            int settingsBits = dirty & 0xe;
            boolean remoteInvalid = contextChanged | settingsBits == 4;
            Object remoteEffect = composer.M();
            if (remoteInvalid || remoteEffect == empty) {
                remoteEffect = new k01(context, settings, null, 2);
                composer.h0(remoteEffect);
            }
            pf.i(composer, (vg0) remoteEffect, remoteEnabled);
            Integer volumeKey = volumePercent;
            Integer tempoKey = tempoPercent;
            Boolean tempoEnabled = settings.I;
            Object audioEffect = composer.M();
            // The x9 effect is built once with no captured values; pf.k receives volume, tempo and
            // settings.I as its keys.
            if (audioEffect == empty) {
                audioEffect = new x9(2, null, 1);
                composer.h0(audioEffect);
            }
            pf.k(volumeKey, tempoKey, tempoEnabled, (vg0) audioEffect, composer);
            Boolean keypadVoice = settings.T;
            boolean voiceInvalid = settingsBits == 4 | composer.h(context);
            Object voiceEffect = composer.M();
            if (voiceInvalid || voiceEffect == empty) {
                // l01 captures settings and context, is keyed on settings.T, and is rebuilt when
                // context or settings' field changes.
                voiceEffect = new l01(settings, context, null);
                composer.h0(voiceEffect);
            }
            pf.i(composer, (vg0) voiceEffect, keypadVoice);
            Object[] methodKeys = new Object[6];
            Boolean coinKey = coinOperated;
            methodKeys[0] = channel;
            methodKeys[1] = songs;
            methodKeys[2] = queue;
            methodKeys[3] = settings;
            methodKeys[4] = productionMode;
            methodKeys[5] = coinKey;
            // methodInvalid covers channel, songs, onAddSongs, onSkip, settings, the mode wrapper,
            // queue, onRemove, onOpenAdmin and onSearch; methodInvalid2 adds onOpenSettings,
            // onInsertCoin, productionMode, the scope, context and onCommand.
            boolean methodInvalid = composer.h(channel) | composer.h(songs) | (dirty3 & 0x1c00000) == 8388608
                    | (dirty3 & 0xe000000) == 67108864 | settingsBits == 4 | composer.f(modeState) | composer.h(queue)
                    | (dirty3 & 0x70000000) == 536870912 | (dirty3 & 0x70000) == 131072 | (dirty4 & 0xe) == 4;
            int modeBits = dirty & 0x70;
            boolean methodInvalid2 = methodInvalid | (dirty4 & 0x70) == 32 | (dirty4 & 0x380) == 256 | modeBits == 32
                    | composer.h(coroutineScope) | composer.h(context) | (dirty4 & 0x1c00) == 2048;
            Object methodHandler = composer.M();
            if (methodInvalid2 || methodHandler == empty) {
                a01 created = new a01(channel, songs, onAddSongs, onSkip, settings, onVolumeChange, onTempoChange,
                        queue, onRemove, onOpenAdmin, onSearch, onOpenSettings, onInsertCoin, productionMode,
                        coroutineScope, modeState, context, onCommand);
                composer.h0(created);
                methodHandler = created;
            }
            pf.g(methodKeys, (hg0) methodHandler, composer);
            PlayerState2 firstEntry = (PlayerState2) rn.t0(queue);
            // Eighteen keys drive the e11 effect, including rn.F0(queue) and playbackState.d,
            // which is null without a playbackState; stateInvalid covers the same values through
            // their dirty fields, plus firstEntry, queue and channel.
            Object[] stateKeys = {settings, rn.F0(queue), credits, scoreVisible, mode, score, countdownVisible,
                    youtubeActive, youtubeTitle, youtubePosition, youtubeDuration, youtubeStatus, countdownSeconds,
                    playbackState != null ? playbackState.d : null, coinOperated, productionMode, volumePercent,
                    tempoPercent};
            boolean stateInvalid = (dirty2 & 0xe000000) == 67108864 | ((dirty2 & 0x1c00000) == 8388608
                    | settingsBits == 4 | (dirty & 0x1c00000) == 8388608 | (dirty & 0xe000000) == 67108864
                    | composer.f(firstEntry) | modeBits == 32 | (dirty2 & 0x70) == 32 | (dirty2 & 0x1c00) == 2048
                    | composer.h(queue) | (dirty & 0x380000) == 1048576 | (dirty & 0x380) == 256
                    | (dirty & 0x70000) == 131072) | (dirty3 & 0xe) == 4 | (dirty3 & 0x70) == 32
                    | (dirty3 & 0x380) == 256 | (dirty3 & 0x1c00) == 2048 | (dirty3 & 0xe000) == 16384
                    | composer.h(channel);
            Object stateEffect = composer.M();
            if (stateInvalid || stateEffect == empty) {
                e11 created = new e11(settings, countdownVisible, mode, score, firstEntry, productionMode,
                        volumePercent, tempoPercent, queue, scoreVisible, coinOperated, credits, countdownSeconds,
                        youtubeActive, youtubeTitle, youtubePosition, youtubeDuration, youtubeStatus, channel, null);
                composer.h0(created);
                stateEffect = created;
            }
            pf.l(stateKeys, (vg0) stateEffect, composer);
            Integer remoteKey = remoteVersion;
            boolean songsInvalid = composer.h(songs) | composer.h(channel);
            Object songsEffect = composer.M();
            if (songsInvalid || songsEffect == empty) {
                // ri with tag 12 is keyed on remoteVersion and rebuilt when songs or channel
                // differ.
                songsEffect = new ri(songs, channel, null, 12);
                composer.h0(songsEffect);
            }
            pf.i(composer, (vg0) songsEffect, remoteKey);
            // All three playback keys are null when playbackState is null; yx0 with tag 4 is
            // rebuilt when playbackState or channel differ.
            List playbackItems = playbackState != null ? playbackState.c : null;
            String playbackId = playbackState != null ? playbackState.d : null;
            String playbackInfo = playbackState != null ? playbackState.e : null;
            boolean playbackInvalid = composer.h(playbackState) | composer.h(channel);
            Object playbackEffect = composer.M();
            if (playbackInvalid || playbackEffect == empty) {
                playbackEffect = new yx0(playbackState, channel, null, 4);
                composer.h0(playbackEffect);
            }
            pf.k(playbackItems, playbackId, playbackInfo, (vg0) playbackEffect, composer);
            // sourceBits == 4 tests playerSource's field from dirty2; the j8 effect with tag 15 is
            // keyed on playerSource itself.
            boolean sourceChanged = sourceBits == 4;
            boolean sourceInvalid = composer.h(channel) | sourceChanged;
            Object sourceEffect = composer.M();
            if (sourceInvalid || sourceEffect == empty) {
                sourceEffect = new j8(playerSource, channel, null, 15);
                composer.h0(sourceEffect);
            }
            pf.i(composer, (vg0) sourceEffect, playerSource);
            boolean engineChanged2 = composer.h(engine);
            Object viewFactory = composer.M();
            if (engineChanged2 || viewFactory == empty) {
                // Same pattern as AdminScreen, with b01 tag 0 instead of 1 and qb tag 8 instead of
                // 9.
                viewFactory = new b01(engine, 0);
                composer.h0(viewFactory);
            }
            hg0 factory = (hg0) viewFactory;
            Object viewUpdate = composer.M();
            if (viewUpdate == empty) {
                viewUpdate = new qb(8);
                composer.h0(viewUpdate);
            }
            androidx.compose.ui.viewinterop.a.b(factory, modifier, (hg0) viewUpdate, null, composer, 3120, 20);
        } else {
            composer.S();
        }
        bp1 scope = composer.s();
        if (scope != null) {
            scope.d = new c01(settings, productionMode, coinOperated, queue, songs, credits, scoreVisible, mode, score,
                    playbackState, playerSource, volumePercent, pulses, tempoPercent, onVolumeChange, onTempoChange,
                    remoteVersion, countdownVisible, countdownSeconds, player, youtubeActive, youtubeTitle,
                    youtubePosition, youtubeDuration, youtubeStatus, onOpenAdmin, onPlayerRelease, onAddSongs, onSkip,
                    onRemove, onSearch, onOpenSettings, onInsertCoin, onCommand, modifier, changed);
        }
    }

    /**
     * Six arguments get fields and bits 13–15 of dirty stay empty; the mask 0x90493 leaves bit 13
     * out, so only label, position, done, total, icon and onScoreClick are tested.
     */
    public static final void ScoreBar(String label, int position, int done, int total, String icon, fg0 onScoreClick,
            gr composer, int changed) {
        composer.Y(146665350);
        int dirty = changed | (composer.f(label) ? 4 : 2) | (composer.d(position) ? 32 : 16)
                | (composer.d(done) ? 256 : 128) | (composer.d(total) ? 2048 : 1024)
                | (composer.f(icon) ? 131072 : 65536) | (composer.h(onScoreClick) ? 1048576 : 524288);
        if (composer.P(dirty & 1, (0x90493 & dirty) != 590994)) {
            // progress is done / total as float and 0 when total is 0 or negative, so 3 of 4 gives
            // 0.75 and a total of 0 never divides. dirty >> 18 & 0xe moves onScoreClick's field
            // from bits 19–21 to bits 1–3 for be.a, whose first argument it is.
            float progress = total <= 0 ? 0.0F : (float) done / total;
            be.a(onScoreClick, ko0.X(-839710146, new dz0(onScoreClick, 0), composer), null, null, pf.p,
                    ko0.X(-1299293479, new ez0(label, progress, position, total, done, icon), composer), null, 0L, 0L,
                    0L, 0L, null, composer, dirty >> 18 & 0xe | 0x1b0030, 16284);
        } else {
            composer.S();
        }
        bp1 scope = composer.s();
        if (scope != null) {
            scope.d = new fz0(label, position, done, total, icon, onScoreClick, changed);
        }
    }

    /**
     * Creates and keeps the player, the song and queue lists, credit and pulse counters, licence
     * and password state, then wires them into effects and the nz0 content. composer.P gets
     * changed != 0 as its second argument because there are no other arguments to test.
     */
    public static final void AdminPanel(int changed, gr composer) {
        Integer hundred = 100;
        Integer zero = 0;
        composer.Y(589592528);
        if (composer.P(changed & 1, changed != 0)) {
            Context context = (Context) composer.j(x6.b);
            MainActivity activity;
            if (context instanceof MainActivity) {
                activity = (MainActivity) context;
            } else {
                activity = null;
            }
            c80 espState;
            // Without a MainActivity host, or when its espState holds null, a c80 built from 127
            // and three nulls is used for this pass.
            if (activity == null || (espState = (c80) activity.espState.getValue()) == null) {
                espState = new c80(127, null, null, null);
            }
            Object scopeSlot = composer.M();
            rf1 empty = yq.a;
            if (scopeSlot == empty) {
                scopeSlot = pf.H(composer);
                composer.h0(scopeSlot);
            }
            nv coroutineScope = (nv) scopeSlot;
            Object songsSlot = composer.M();
            if (songsSlot == empty) {
                // songs and queue are two r22 objects created once; songsVersion starts at 0 and
                // is passed with songs to mz0 and y11.
                songsSlot = new r22();
                composer.h0(songsSlot);
            }
            r22 songs = (r22) songsSlot;
            Object songsVersionSlot = composer.M();
            if (songsVersionSlot == empty) {
                songsVersionSlot = xa1.s(zero);
                composer.h0(songsVersionSlot);
            }
            t91 songsVersion = (t91) songsVersionSlot;
            Object queueSlot = composer.M();
            if (queueSlot == empty) {
                queueSlot = new r22();
                composer.h0(queueSlot);
            }
            r22 queue = (r22) queueSlot;
            Object[] noKeys = new Object[0];
            Object screenFactory = composer.M();
            if (screenFactory == empty) {
                screenFactory = new e3(8);
                composer.h0(screenFactory);
            }
            // Each xa1.w call gets an empty key array and an e3 factory with its own tag, so every
            // value comes from its factory once; flags 48 are passed in each case except the
            // permission value below.
            t91 screenState = (t91) xa1.w(noKeys, (fg0) screenFactory, composer, 48);
            Object[] noKeys1 = new Object[0];
            Object unlockedFactory = composer.M();
            if (unlockedFactory == empty) {
                unlockedFactory = new e3(18);
                composer.h0(unlockedFactory);
            }
            t91 adminUnlocked = (t91) xa1.w(noKeys1, (fg0) unlockedFactory, composer, 48);
            Object[] noKeys2 = new Object[0];
            Object dialogFactory = composer.M();
            if (dialogFactory == empty) {
                dialogFactory = new e3(19);
                composer.h0(dialogFactory);
            }
            t91 dialogState = (t91) xa1.w(noKeys2, (fg0) dialogFactory, composer, 48);
            Object[] noKeys3 = new Object[0];
            Object menuFactory = composer.M();
            if (menuFactory == empty) {
                menuFactory = new e3(20);
                composer.h0(menuFactory);
            }
            t91 menuState = (t91) xa1.w(noKeys3, (fg0) menuFactory, composer, 48);
            Object[] noKeys4 = new Object[0];
            Object passwordDialogFactory = composer.M();
            if (passwordDialogFactory == empty) {
                passwordDialogFactory = new e3(21);
                composer.h0(passwordDialogFactory);
            }
            t91 showPasswordDialog = (t91) xa1.w(noKeys4, (fg0) passwordDialogFactory, composer, 48);
            Object[] noKeys5 = new Object[0];
            Object passwordInputFactory = composer.M();
            if (passwordInputFactory == empty) {
                passwordInputFactory = new e3(22);
                composer.h0(passwordInputFactory);
            }
            t91 passwordInput = (t91) xa1.w(noKeys5, (fg0) passwordInputFactory, composer, 48);
            Object[] noKeys6 = new Object[0];
            Object passwordErrorFactory = composer.M();
            if (passwordErrorFactory == empty) {
                passwordErrorFactory = new e3(23);
                composer.h0(passwordErrorFactory);
            }
            t91 passwordError = (t91) xa1.w(noKeys6, (fg0) passwordErrorFactory, composer, 48);
            Object[] noKeys7 = new Object[0];
            Object keepScreenFactory = composer.M();
            if (keepScreenFactory == empty) {
                keepScreenFactory = new e3(24);
                composer.h0(keepScreenFactory);
            }
            t91 keepScreenOn = (t91) xa1.w(noKeys7, (fg0) keepScreenFactory, composer, 48);
            Object[] noKeys8 = new Object[0];
            boolean contextChanged = composer.h(context);
            Object permissionFactory = composer.M();
            // The permission factory e3 with tag 25 is rebuilt when context differs, and its xa1.w
            // call passes flags 0.
            if (contextChanged || permissionFactory == empty) {
                permissionFactory = new e3(25);
                composer.h0(permissionFactory);
            }
            t91 permissionGranted = (t91) xa1.w(noKeys8, (fg0) permissionFactory, composer, 0);
            Object settingsSlot = composer.M();
            if (settingsSlot == empty) {
                // Settings start from o6.N(context) once; every later read goes through this
                // holder.
                settingsSlot = xa1.s(o6.N(context));
                composer.h0(settingsSlot);
            }
            t91 settings = (t91) settingsSlot;
            boolean modeChanged = composer.f(((AppSettings) settings.getValue()).b);
            Object modeSlot = composer.M();
            // The scope is recomputed whenever the stored mode string differs: it is normalized by
            // pa0.a and compared case-insensitively with each entry's h in Scope.n, and no match
            // falls back to Scope.Kar, so an unrecognized stored value gives Kar.
            if (modeChanged || modeSlot == empty) {
                String storedMode = ((AppSettings) settings.getValue()).b;
                Scope.j.getClass();
                String normalized = pa0.a(storedMode);
                u70 entries = Scope.n;
                entries.getClass();
                r entryIterator = new r(0, entries);
                Object match;
                do {
                    if (!entryIterator.hasNext()) {
                        match = null;
                        break;
                    }
                    match = entryIterator.next();
                } while (!((Scope) match).h.equalsIgnoreCase(normalized));
                Scope found = (Scope) match;
                if (found == null) {
                    modeSlot = Scope.Kar;
                } else {
                    modeSlot = found;
                }
                composer.h0(modeSlot);
            }
            Scope productionMode = (Scope) modeSlot;
            PlayerState2 currentEntry = (PlayerState2) rn.t0(queue);
            boolean licensed = isActivated((AppSettings) settings.getValue());
            Object playerSlot = composer.M();
            // The player is built once: pf.C receives !builder.u before u is set to true, then k90
            // is created, J(0) is called, its session id from F is registered with de.a, and a z11
            // holding the same id is added to its m field.
            if (playerSlot == empty) {
                x80 builder = new x80(context);
                pf.C(!builder.u);
                builder.u = true;
                k90 created = new k90(builder);
                created.J(0);
                de audioSessions = de.a;
                created.S();
                tf sessionId = created.F;
                audioSessions.b((Integer) sessionId.c());
                z11 sessionListener = new z11();
                created.S();
                sessionListener.a = (Integer) sessionId.c();
                created.m.a(sessionListener);
                composer.h0(created);
                playerSlot = created;
            }
            ExoPlayer player = (ExoPlayer) playerSlot;
            player.getClass();
            Object sourceSlot = composer.M();
            if (sourceSlot == empty) {
                sourceSlot = xa1.s(null);
                composer.h0(sourceSlot);
            }
            t91 playerSource = (t91) sourceSlot;
            Object scoreSlot = composer.M();
            if (scoreSlot == empty) {
                scoreSlot = xa1.s(null);
                composer.h0(scoreSlot);
            }
            t91 pendingScore = (t91) scoreSlot;
            Object speedSlot = composer.M();
            if (speedSlot == empty) {
                speedSlot = xa1.s(hundred);
                composer.h0(speedSlot);
            }
            t91 speedPercent = (t91) speedSlot;
            Object defaultSpeedSlot = composer.M();
            if (defaultSpeedSlot == empty) {
                defaultSpeedSlot = xa1.s(hundred);
                composer.h0(defaultSpeedSlot);
            }
            t91 defaultSpeedPercent = (t91) defaultSpeedSlot;
            Object pitchSlot = composer.M();
            if (pitchSlot == empty) {
                pitchSlot = xa1.s(zero);
                composer.h0(pitchSlot);
            }
            t91 pitchSteps = (t91) pitchSlot;
            Object defaultPitchSlot = composer.M();
            if (defaultPitchSlot == empty) {
                defaultPitchSlot = xa1.s(zero);
                composer.h0(defaultPitchSlot);
            }
            t91 defaultPitchSteps = (t91) defaultPitchSlot;
            Object[] noKeys9 = new Object[0];
            Object seedFactory = composer.M();
            if (seedFactory == empty) {
                seedFactory = new e3(26);
                composer.h0(seedFactory);
            }
            t91 videoSeed = (t91) xa1.w(noKeys9, (fg0) seedFactory, composer, 48);
            Object playingSlot = composer.M();
            if (playingSlot == empty) {
                k90 exoPlayer = (k90) player;
                boolean isPlaying;
                // The initial playing value is true only when o() returns 3, n() is true and,
                // after S(), k0.n is 0; it is read once, when the slot is first filled.
                if (exoPlayer.o() == 3 && exoPlayer.n()) {
                    exoPlayer.S();
                    if (exoPlayer.k0.n == 0) {
                        isPlaying = true;
                    } else {
                        isPlaying = false;
                    }
                } else {
                    isPlaying = false;
                }
                playingSlot = xa1.s(isPlaying);
                composer.h0(playingSlot);
            }
            t91 playing = (t91) playingSlot;
            Object[] noKeys10 = new Object[0];
            Object modeFactory = composer.M();
            if (modeFactory == empty) {
                modeFactory = new e3(9);
                composer.h0(modeFactory);
            }
            t91 playbackMode = (t91) xa1.w(noKeys10, (fg0) modeFactory, composer, 48);
            Object videoUriSlot = composer.M();
            if (videoUriSlot == empty) {
                // The background URI comes from randomBackgroundVideoUri once; videoUri is read
                // from the holder here and videoUri2 again later, and both are playback keys.
                videoUriSlot = xa1.s(randomBackgroundVideoUri(context));
                composer.h0(videoUriSlot);
            }
            t91 customVideoUri = (t91) videoUriSlot;
            String videoUri = (String) customVideoUri.getValue();
            Object[] noKeys11 = new Object[0];
            Object scoreStateFactory = composer.M();
            if (scoreStateFactory == empty) {
                scoreStateFactory = new e3(10);
                composer.h0(scoreStateFactory);
            }
            t91 scoreState = (t91) xa1.w(noKeys11, (fg0) scoreStateFactory, composer, 48);
            Object[] noKeys12 = new Object[0];
            Object positionFactory = composer.M();
            if (positionFactory == empty) {
                positionFactory = new e3(11);
                composer.h0(positionFactory);
            }
            t91 videoPosition = (t91) xa1.w(noKeys12, (fg0) positionFactory, composer, 48);
            Object[] noKeys13 = new Object[0];
            Object creditsFactory = composer.M();
            if (creditsFactory == empty) {
                creditsFactory = new e3(12);
                composer.h0(creditsFactory);
            }
            t91 credits = (t91) xa1.w(noKeys13, (fg0) creditsFactory, composer, 48);
            Object[] noKeys14 = new Object[0];
            Object remainderFactory = composer.M();
            if (remainderFactory == empty) {
                remainderFactory = new e3(13);
                composer.h0(remainderFactory);
            }
            t91 pulseRemainder = (t91) xa1.w(noKeys14, (fg0) remainderFactory, composer, 48);
            Object[] noKeys15 = new Object[0];
            Object lastPulseFactory = composer.M();
            if (lastPulseFactory == empty) {
                lastPulseFactory = new e3(14);
                composer.h0(lastPulseFactory);
            }
            t91 lastPulseCount = (t91) xa1.w(noKeys15, (fg0) lastPulseFactory, composer, 48);
            Object[] noKeys16 = new Object[0];
            Object pulseTotalFactory = composer.M();
            if (pulseTotalFactory == empty) {
                pulseTotalFactory = new e3(15);
                composer.h0(pulseTotalFactory);
            }
            t91 pulseTotal = (t91) xa1.w(noKeys16, (fg0) pulseTotalFactory, composer, 48);
            Object pendingSongsSlot = composer.M();
            if (pendingSongsSlot == empty) {
                pendingSongsSlot = xa1.s(j70.h);
                composer.h0(pendingSongsSlot);
            }
            t91 pendingSongs = (t91) pendingSongsSlot;
            Object[] noKeys17 = new Object[0];
            Object insertCoinFactory = composer.M();
            if (insertCoinFactory == empty) {
                insertCoinFactory = new e3(16);
                composer.h0(insertCoinFactory);
            }
            t91 insertCoinVisible = (t91) xa1.w(noKeys17, (fg0) insertCoinFactory, composer, 48);
            Object[] noKeys18 = new Object[0];
            Object youtubeReadyFactory = composer.M();
            if (youtubeReadyFactory == empty) {
                youtubeReadyFactory = new e3(17);
                composer.h0(youtubeReadyFactory);
            }
            t91 youtubeReady = (t91) xa1.w(noKeys18, (fg0) youtubeReadyFactory, composer, 48);
            // Coins are only counted when coin operation is on and, in YouTube mode, once YouTube is ready
            boolean coinMode;
            if (((AppSettings) settings.getValue()).o
                    && (productionMode != Scope.YouTube || (Boolean) youtubeReady.getValue())) {
                coinMode = true;
            } else {
                coinMode = false;
            }
            // The licence effect f11 with tag 0 is keyed on the licence type e and expiry h, and
            // rebuilt when context differs.
            String licenseType = ((AppSettings) settings.getValue()).e;
            Long licenseExpiry = ((AppSettings) settings.getValue()).h;
            boolean contextChanged2 = composer.h(context);
            Object licenseEffect = composer.M();
            if (contextChanged2 || licenseEffect == empty) {
                licenseEffect = new f11(context, settings, null, 0);
                composer.h0(licenseEffect);
            }
            pf.j(licenseType, licenseExpiry, (vg0) licenseEffect, composer);
            // w11 captures licensed, the player and five holders and is keyed on licensed; it is
            // rebuilt when licensed, the mode, score or position holders, or the player differ.
            Boolean licensedKey = licensed;
            boolean licensedInvalid = composer.g(licensed) | composer.f(playbackMode) | composer.f(scoreState)
                    | composer.f(videoPosition) | composer.h(player);
            Object licensedEffect = composer.M();
            if (licensedInvalid || licensedEffect == empty) {
                licensedEffect = new w11(licensed, player, playbackMode, scoreState, videoPosition, playerSource,
                        pendingScore, null);
                composer.h0(licensedEffect);
            }
            pf.i(composer, (vg0) licensedEffect, licensedKey);
            String videoUri2 = (String) customVideoUri.getValue();
            PlaybackMode currentMode = (PlaybackMode) playbackMode.getValue();
            Integer currentScore = (Integer) scoreState.getValue();
            boolean modeInvalid = composer.f(playbackMode) | composer.h(context);
            Object modeEffect = composer.M();
            if (modeInvalid || modeEffect == empty) {
                // ej0 with tag 2 captures the mode holder and context; pf.e keys it on the current
                // mode and score values.
                modeEffect = new ej0(2, playbackMode, context);
                composer.h0(modeEffect);
            }
            pf.e(currentMode, currentScore, (hg0) modeEffect, composer);
            PlaybackMode currentMode2 = (PlaybackMode) playbackMode.getValue();
            Integer currentScore2 = (Integer) scoreState.getValue();
            boolean scoreInvalid = composer.f(playbackMode) | composer.f(scoreState);
            Object scoreEffect = composer.M();
            if (scoreInvalid || scoreEffect == empty) {
                // j8 with tag 16 captures queue and the mode, settings and score holders and is
                // keyed on mode and score.
                scoreEffect = new j8(queue, playbackMode, settings, scoreState, null, 16);
                composer.h0(scoreEffect);
            }
            pf.j(currentMode2, currentScore2, (vg0) scoreEffect, composer);
            // entryId is the current entry's a field boxed, or null without an entry; it and five
            // more values key the u11 playback effect.
            Long entryId = currentEntry != null ? Long.valueOf(currentEntry.a) : null;
            Object[] playbackKeys = new Object[6];
            playbackKeys[0] = entryId;
            playbackKeys[1] = (PlaybackMode) playbackMode.getValue();
            playbackKeys[2] = ((AppSettings) settings.getValue()).r;
            Boolean licensedKey2 = licensed;
            playbackKeys[3] = videoUri;
            playbackKeys[4] = licensedKey2;
            playbackKeys[5] = videoUri2;
            boolean playbackInvalid = composer.g(licensed) | composer.f(videoPosition) | composer.h(player)
                    | composer.h(context) | composer.f(playbackMode) | composer.f(currentEntry) | composer.f(videoUri)
                    | composer.f(videoUri2) | composer.f(videoSeed);
            Object playbackEffect = composer.M();
            if (playbackInvalid || playbackEffect == empty) {
                playbackEffect = new u11(licensed, player, context, currentEntry, videoUri, videoPosition,
                        customVideoUri, playbackMode, videoUri2, videoSeed, null);
                composer.h0(playbackEffect);
            }
            pf.l(playbackKeys, (vg0) playbackEffect, composer);
            // lz0 with tag 0 is rebuilt when the entry or player differs, and pf.d keys it on
            // player.
            boolean listenerInvalid = composer.f(currentEntry) | composer.h(player);
            Object listenerEffect = composer.M();
            if (listenerInvalid || listenerEffect == empty) {
                listenerEffect = new lz0(player, currentEntry, playing, playerSource, 0);
                composer.h0(listenerEffect);
            }
            pf.d(player, (hg0) listenerEffect, composer);
            // getClass() fails with NullPointerException for a null Boolean; the gw effect with
            // tag 7 is keyed on that Boolean.
            Boolean keepScreenOnValue = (Boolean) keepScreenOn.getValue();
            keepScreenOnValue.getClass();
            boolean screenInvalid = composer.h(context) | composer.f(keepScreenOn);
            Object screenEffect = composer.M();
            if (screenInvalid || screenEffect == empty) {
                screenEffect = new gw(context, keepScreenOn, null, 7);
                composer.h0(screenEffect);
            }
            pf.i(composer, (vg0) screenEffect, keepScreenOnValue);
            // The permission launcher uses contract kind 4 and an mz0 callback over the permission
            // holder, productionMode, scope, context, songs and songsVersion, rebuilt when any of
            // the first four differ.
            b3 permissionContract = new b3(4);
            boolean permissionInvalid = composer.f(permissionGranted) | composer.d(productionMode.ordinal())
                    | composer.h(coroutineScope) | composer.h(context);
            Object permissionCallback = composer.M();
            if (permissionInvalid || permissionCallback == empty) {
                mz0 created = new mz0(permissionGranted, productionMode, coroutineScope, context, songs, songsVersion);
                composer.h0(created);
                permissionCallback = created;
            }
            f21 permissionLauncher = o6.Z(permissionContract, (hg0) permissionCallback, composer, 0);
            Boolean permissionValue = (Boolean) permissionGranted.getValue();
            permissionValue.getClass();
            String storedMode = ((AppSettings) settings.getValue()).b;
            // y11 is keyed on the permission Boolean and the stored mode string, and rebuilt when
            // productionMode's ordinal, the youtubeReady or permission holders, the scope or
            // context differ.
            boolean loadInvalid = composer.d(productionMode.ordinal()) | composer.f(youtubeReady)
                    | composer.f(permissionGranted) | composer.h(coroutineScope) | composer.h(context);
            Object loadEffect = composer.M();
            if (loadInvalid || loadEffect == empty) {
                loadEffect = new y11(productionMode, songs, songsVersion, youtubeReady, permissionGranted,
                        coroutineScope, context, null);
                composer.h0(loadEffect);
            }
            pf.j(permissionValue, storedMode, (vg0) loadEffect, composer);
            // Settings X, Y, Z, a0 and b0 key the g11 effect with tag 1, and c0 and d0 key the one
            // with tag 0; both are built once.
            Object[] mixKeys = new Object[5];
            mixKeys[0] = ((AppSettings) settings.getValue()).X;
            mixKeys[1] = ((AppSettings) settings.getValue()).Y;
            mixKeys[2] = ((AppSettings) settings.getValue()).Z;
            mixKeys[3] = ((AppSettings) settings.getValue()).a0;
            mixKeys[4] = ((AppSettings) settings.getValue()).b0;
            Object mixEffect = composer.M();
            if (mixEffect == empty) {
                mixEffect = new g11(settings, null, 1);
                composer.h0(mixEffect);
            }
            pf.l(mixKeys, (vg0) mixEffect, composer);
            String mixInstruments = ((AppSettings) settings.getValue()).c0;
            Integer mixReverb = ((AppSettings) settings.getValue()).d0;
            Object instrumentsEffect = composer.M();
            if (instrumentsEffect == empty) {
                instrumentsEffect = new g11(settings, null, 0);
                composer.h0(instrumentsEffect);
            }
            pf.j(mixInstruments, mixReverb, (vg0) instrumentsEffect, composer);
            String soundFont = ((AppSettings) settings.getValue()).M;
            boolean contextChanged3 = composer.h(context);
            Object soundFontEffect = composer.M();
            if (contextChanged3 || soundFontEffect == empty) {
                // f11 with tag 1 is keyed on settings.M and rebuilt when context differs.
                soundFontEffect = new f11(context, settings, null, 1);
                composer.h0(soundFontEffect);
            }
            pf.i(composer, (vg0) soundFontEffect, soundFont);
            Long entryId2 = currentEntry != null ? Long.valueOf(currentEntry.a) : null;
            boolean playerChanged = composer.h(player);
            Object tempoResetEffect = composer.M();
            // si is keyed on the entry id and rebuilt only for a different player.
            if (playerChanged || tempoResetEffect == empty) {
                tempoResetEffect = new si(player, speedPercent, defaultSpeedPercent, pitchSteps, defaultPitchSteps,
                        null);
                composer.h0(tempoResetEffect);
            }
            pf.i(composer, (vg0) tempoResetEffect, entryId2);
            Integer speedKey = ((Number) speedPercent.getValue()).intValue();
            Integer pitchKey = ((Number) pitchSteps.getValue()).intValue();
            Boolean tempoEnabled = ((AppSettings) settings.getValue()).I;
            // o11 is keyed on the speed and pitch values and settings.I, and rebuilt when the
            // entry, player, context, score or mode differ.
            boolean tempoInvalid = composer.f(currentEntry) | composer.h(player) | composer.h(context)
                    | composer.f(scoreState) | composer.f(playbackMode);
            Object tempoEffect = composer.M();
            if (tempoInvalid || tempoEffect == empty) {
                tempoEffect = new o11(currentEntry, player, settings, speedPercent, pitchSteps, defaultSpeedPercent,
                        defaultPitchSteps, playerSource, context, playing, queue, scoreState, playbackMode, null);
                composer.h0(tempoEffect);
            }
            pf.k(speedKey, pitchKey, tempoEnabled, (vg0) tempoEffect, composer);
            Long entryId3 = currentEntry != null ? Long.valueOf(currentEntry.a) : null;
            PlaybackMode currentMode3 = (PlaybackMode) playbackMode.getValue();
            String storedMode2 = ((AppSettings) settings.getValue()).b;
            // s11 is keyed on entry id, current mode and stored mode string, and rebuilt when the
            // entry, mode, context or score differ.
            boolean sourceInvalid = composer.f(currentEntry) | composer.f(playbackMode) | composer.h(context)
                    | composer.f(scoreState);
            Object sourceEffect = composer.M();
            if (sourceInvalid || sourceEffect == empty) {
                sourceEffect = new s11(currentEntry, context, playbackMode, playerSource, pendingScore, settings,
                        playing, queue, scoreState, null);
                composer.h0(sourceEffect);
            }
            pf.k(entryId3, currentMode3, storedMode2, (vg0) sourceEffect, composer);
            PlayerSource currentSource = (PlayerSource) playerSource.getValue();
            PlaybackMode currentMode4 = (PlaybackMode) playbackMode.getValue();
            Long entryId4 = currentEntry != null ? Long.valueOf(currentEntry.a) : null;
            // xa and av are both rebuilt when the mode or the entry differ; xa is keyed on the
            // current source, mode and entry id, av on mode and entry id only.
            boolean stateInvalid = composer.f(playbackMode) | composer.f(currentEntry);
            Object stateEffect = composer.M();
            if (stateInvalid || stateEffect == empty) {
                stateEffect = new xa(currentEntry, playerSource, playbackMode, playing, null);
                composer.h0(stateEffect);
            }
            pf.k(currentSource, currentMode4, entryId4, (vg0) stateEffect, composer);
            PlaybackMode currentMode5 = (PlaybackMode) playbackMode.getValue();
            Long entryId5 = currentEntry != null ? Long.valueOf(currentEntry.a) : null;
            boolean resetInvalid = composer.f(playbackMode) | composer.f(currentEntry);
            Object resetEffect = composer.M();
            if (resetInvalid || resetEffect == empty) {
                resetEffect = new av(currentEntry, playbackMode, playerSource, pendingScore, null, 2);
                composer.h0(resetEffect);
            }
            pf.j(currentMode5, entryId5, (vg0) resetEffect, composer);
            // The coin effect t11 is keyed on coinMode, espState.c, espState.f and settings p and
            // q, and rebuilt when coinMode, any of the three pulse holders, espState, context or
            // credits differ.
            Object[] coinKeys = new Object[5];
            coinKeys[0] = coinMode;
            coinKeys[1] = espState.c;
            coinKeys[2] = espState.f;
            coinKeys[3] = ((AppSettings) settings.getValue()).p;
            coinKeys[4] = ((AppSettings) settings.getValue()).q;
            boolean coinInvalid = composer.g(coinMode) | composer.f(lastPulseCount) | composer.f(pulseRemainder)
                    | composer.f(pulseTotal) | composer.h(espState) | composer.h(context) | composer.f(credits);
            Object coinEffect = composer.M();
            if (coinInvalid || coinEffect == empty) {
                coinEffect = new t11(coinMode, espState, context, lastPulseCount, pulseRemainder, pulseTotal, settings,
                        credits, null);
                composer.h0(coinEffect);
            }
            pf.l(coinKeys, (vg0) coinEffect, composer);
            // getIntValue and the pending list key the u11 effect, which captures ten values and
            // is rebuilt when coinMode, context or any of six holders differ.
            Integer creditsValue = getIntValue(credits);
            List pendingValue = (List) pendingSongs.getValue();
            boolean pendingInvalid = composer.g(coinMode) | composer.f(credits) | composer.h(context)
                    | composer.f(screenState) | composer.f(playbackMode) | composer.f(scoreState)
                    | composer.f(insertCoinVisible) | composer.f(dialogState);
            Object pendingEffect = composer.M();
            if (pendingInvalid || pendingEffect == empty) {
                pendingEffect = new u11(coinMode, context, pendingSongs, credits, queue, screenState, playbackMode,
                        scoreState, insertCoinVisible, dialogState, null);
                composer.h0(pendingEffect);
            }
            pf.j(creditsValue, pendingValue, (vg0) pendingEffect, composer);
            // The v11 effect is keyed on coinMode, the insert-coin flag, the pending list's size
            // and settings.U; getClass() fails for a null flag.
            Object[] insertCoinKeys = new Object[4];
            insertCoinKeys[0] = coinMode;
            Boolean insertCoinShown = (Boolean) insertCoinVisible.getValue();
            insertCoinShown.getClass();
            insertCoinKeys[1] = insertCoinShown;
            insertCoinKeys[2] = ((List) pendingSongs.getValue()).size();
            insertCoinKeys[3] = ((AppSettings) settings.getValue()).U;
            boolean insertCoinInvalid = composer.g(coinMode) | composer.h(activity) | composer.f(insertCoinVisible);
            Object insertCoinEffect = composer.M();
            if (insertCoinInvalid || insertCoinEffect == empty) {
                insertCoinEffect = new v11(coinMode, activity, settings, insertCoinVisible, pendingSongs, null);
                composer.h0(insertCoinEffect);
            }
            pf.l(insertCoinKeys, (vg0) insertCoinEffect, composer);
            // The nz0 content is built inside ko0.X with a fixed key and captures most holders and
            // objects created above; ya1.b receives it with pf.m and pf.n and flags 805306800.
            ya1.b(null, pf.m, pf.n, null, null, 0, 0L, 0L, null,
                    ko0.X(2039249951,
                    new nz0(songs, espState, productionMode, context, permissionLauncher, activity, scoreState,
                    playbackMode, videoPosition, youtubeReady, coroutineScope, adminUnlocked, menuState, dialogState,
                    player, coinMode, queue, credits, screenState, insertCoinVisible, currentEntry, keepScreenOn,
                    passwordInput, passwordError, showPasswordDialog, settings, pendingScore, playerSource,
                    speedPercent, defaultSpeedPercent, pitchSteps, songsVersion, permissionGranted, pendingSongs,
                    pulseRemainder, pulseTotal), composer), composer, 805306800);
            // The password dialog is drawn only while the show flag is true, each branch with its
            // own group key; its length argument is the length of settings' a field.
            if ((Boolean) showPasswordDialog.getValue()) {
                composer.X(-1824753145);
                String password = (String) passwordInput.getValue();
                String error = (String) passwordError.getValue();
                int passwordLength = ((AppSettings) settings.getValue()).a.length();
                boolean inputInvalid = composer.f(passwordInput) | composer.f(passwordError);
                Object onPasswordChange = composer.M();
                if (inputInvalid || onPasswordChange == empty) {
                    onPasswordChange = new ej0(3, passwordInput, passwordError);
                    composer.h0(onPasswordChange);
                }
                hg0 passwordChangeHandler = (hg0) onPasswordChange;
                boolean dialogInvalid = composer.f(showPasswordDialog);
                Object onDismiss = composer.M();
                if (dialogInvalid || onDismiss == empty) {
                    onDismiss = new zy0(showPasswordDialog, 1);
                    composer.h0(onDismiss);
                }
                fg0 dismissHandler = (fg0) onDismiss;
                boolean submitInvalid = composer.f(passwordInput) | composer.f(showPasswordDialog)
                        | composer.f(adminUnlocked) | composer.f(passwordError);
                Object onSubmit = composer.M();
                if (submitInvalid || onSubmit == empty) {
                    onSubmit = new xy0(passwordInput, settings, showPasswordDialog, adminUnlocked, passwordError);
                    composer.h0(onSubmit);
                }
                ProgressDialog(password, error, passwordLength, passwordChangeHandler, dismissHandler, (fg0) onSubmit,
                        composer, 0);
            } else {
                composer.X(-1908648910);
            }
            composer.q(false);
        } else {
            composer.S();
        }
        bp1 scope = composer.s();
        if (scope != null) {
            // po keeps only changed, since the function takes no other arguments.
            scope.d = new po(changed);
        }
    }

    /**
     * Values above Integer.MAX_VALUE return it and values below Integer.MIN_VALUE return that; for
     * example 3000000000L gives 2147483647, -3000000000L gives -2147483648, and 42L gives 42.
     */
    public static int toIntClamped(long value) {
        if (value > 2147483647L) {
            return Integer.MAX_VALUE;
        }
        if (value < -2147483648L) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }

    /**
     * From API 30 the platform path f2.g is used. Before that, text must be non-null, the
     * selection is ordered so start is the smaller end and selectionStart the larger, and a
     * selection outside the text stores null with head and end 0.
     */
    public static void setSurroundingText(EditorInfo info, CharSequence text) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 30) {
            f2.g(info, text);
            return;
        }
        text.getClass();
        if (sdk >= 30) {
            f2.g(info, text);
            return;
        }
        int selectionStart = info.initialSelStart;
        int selectionEnd = info.initialSelEnd;
        int start;
        if (selectionStart > selectionEnd) {
            start = selectionEnd;
        } else {
            start = selectionStart;
        }
        if (selectionStart <= selectionEnd) {
            selectionStart = selectionEnd;
        }
        int length = text.length();
        if (start >= 0 && selectionStart <= length) {
            // inputType & 0xfff keeps class and variation; 129, 225 and 18 are text password, web
            // password and number password, for which null is stored instead of text.
            int variation = info.inputType & 0xfff;
            if (variation != 129 && variation != 225 && variation != 18) {
                // A text of at most 2048 characters is stored whole, with the selection bounds
                // unchanged.
                if (length <= 2048) {
                    putSurroundingText(info, text, start, selectionStart);
                    return;
                }
                int selectionLength = selectionStart - start;
                int keptSelection;
                // A selection longer than 1024 characters is left out of the window, leaving the
                // whole 2048 for context; a shorter one is kept and shrinks the budget.
                if (selectionLength > 1024) {
                    keptSelection = 0;
                } else {
                    keptSelection = selectionLength;
                }
                int after = text.length() - selectionStart;
                int budget = 2048 - keptSelection;
                // At most 80% of the budget goes before the selection, the rest after, and unused
                // after-space returns to the before part. For length 5000 with the cursor at 3000:
                // budget 2048, min(3000, 1638) is 1638, trailing is min(2000, 410) = 410, leading
                // is min(3000, 1638) = 1638, and the window is 1362 to 3410 with head and end
                // 1638.
                int trailing = Math.min(after, budget - Math.min(start, (int) (budget * 0.8)));
                int leading = Math.min(start, budget - trailing);
                int from = start - leading;
                // Ends that would split a surrogate pair are trimmed: a low surrogate at the start
                // moves from forward by one, and a high surrogate as the last trailing char is
                // dropped.
                if (Character.isLowSurrogate(text.charAt(from))) {
                    from++;
                    leading--;
                }
                if (Character.isHighSurrogate(text.charAt(selectionStart + trailing - 1))) {
                    trailing--;
                }
                int selectionEndOffset = leading + keptSelection;
                int total = selectionEndOffset + trailing;
                // When the selection was left out, the before and after parts are joined around
                // the gap and head and end both equal leading; otherwise one contiguous slice is
                // used.
                putSurroundingText(info, keptSelection != selectionLength
                        ? TextUtils.concat(text.subSequence(from, from + leading),
                        text.subSequence(selectionStart, trailing + selectionStart))
                        : text.subSequence(from, total + from), leading, selectionEndOffset);
                return;
            }
            putSurroundingText(info, null, 0, 0);
            return;
        }
        putSurroundingText(info, null, 0, 0);
    }

    /**
     * From API 35 m60.a is also called; the extras key is written on every version, creating the
     * Bundle first when extras is null.
     */
    public static void setStylusHandwriting(EditorInfo info, boolean enabled) {
        if (Build.VERSION.SDK_INT >= 35) {
            m60.a(info, enabled);
        }
        if (info.extras == null) {
            info.extras = new Bundle();
        }
        info.extras.putBoolean("androidx.core.view.inputmethod.EditorInfoCompat.STYLUS_HANDWRITING_ENABLED", enabled);
    }

    /**
     * Creates extras when absent, then stores the text wrapped in a new SpannableStringBuilder, or
     * null, together with head and end under fixed keys.
     */
    public static void putSurroundingText(EditorInfo info, CharSequence text, int head, int end) {
        if (info.extras == null) {
            info.extras = new Bundle();
        }
        SpannableStringBuilder builder = text != null ? new SpannableStringBuilder(text) : null;
        info.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT",
                builder);
        info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", head);
        info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", end);
    }

    /**
     * Bit 2 of mask selects stiffness 1500 instead of 400, and bit 4 replaces visibilityThreshold
     * with null; the first value is always 1.0F, so mask 6 gives (1.0F, 1500, null).
     */
    public static f42 createSpring(int mask, Object visibilityThreshold) {
        float stiffness = (mask & 2) != 0 ? 1500.0F : 400.0F;
        Object threshold = (mask & 4) != 0 ? null : visibilityThreshold;
        return new f42(1.0F, stiffness, threshold);
    }

    /**
     * An so0 gives a copy of its h range from i to j; any other collection is converted one
     * element at a time, so a null element throws NullPointerException through getClass() and a
     * non-Number throws ClassCastException. intValue() narrows, so a Long of 4294967297 becomes 1.
     */
    public static int[] toIntArray(Collection collection) {
        if (collection instanceof so0) {
            so0 list = (so0) collection;
            return Arrays.copyOfRange(list.h, list.i, list.j);
        }
        Object[] values = collection.toArray();
        int length = values.length;
        int[] result = new int[length];
        for (int index = 0; index < length; index++) {
            Object value = values[index];
            value.getClass();
            result[index] = ((Number) value).intValue();
        }
        return result;
    }

    /**
     * stretch is false only when fullScreen is false and orientation is not 2,
     * Configuration.ORIENTATION_LANDSCAPE; the h01 update is rebuilt whenever stretch flips, and
     * the k factory with tag 7 whenever player differs.
     */
    public static final void VideoPlayerView(ExoPlayer player, boolean fullScreen, h71 modifier, gr composer,
            int changed) {
        composer.Y(-1658986257);
        int dirty = (composer.h(player) ? 4 : 2) | changed | (composer.g(fullScreen) ? 32 : 16)
                | (composer.f(modifier) ? 256 : 128);
        boolean stretch = true;
        if (composer.P(dirty & 1, (dirty & 0x93) != 146)) {
            int landscape = ((Configuration) composer.j(x6.a)).orientation == 2 ? 1 : 0;
            if (!fullScreen && landscape == 0) {
                stretch = false;
            }
            h71 background = androidx.compose.foundation.a.b(modifier, xn.b, pf.B);
            boolean playerChanged = composer.h(player);
            Object viewFactory = composer.M();
            rf1 empty = yq.a;
            if (playerChanged || viewFactory == empty) {
                viewFactory = new k(7, player);
                composer.h0(viewFactory);
            }
            hg0 factory = (hg0) viewFactory;
            boolean stretchChanged = composer.g(stretch);
            Object viewUpdate = composer.M();
            if (stretchChanged || viewUpdate == empty) {
                viewUpdate = new h01(stretch);
                composer.h0(viewUpdate);
            }
            androidx.compose.ui.viewinterop.a.a(factory, background, (hg0) viewUpdate, composer, 0);
        } else {
            composer.S();
        }
        bp1 scope = composer.s();
        if (scope != null) {
            scope.d = new vy0(player, fullScreen, modifier, changed);
        }
    }

    /**
     * Walks from group through each parent given by reader.q until a negative one, adding
     * reader.a.g(group) paired with current. The first pair uses start, which may be null, and
     * each later pair uses the anchor reader.a gave for the group one level below.
     */
    public static final ArrayList collectReaderIndices(s12 reader, int group, Integer start) {
        Object current = start;
        sq result = new xo1(reader);
        int parent = reader.q(group);
        w4 anchor = reader.a(group);
        while (group >= 0) {
            result.b(reader.a.g(group), current);
            if (parent >= 0) {
                w4 parentAnchor = reader.a(parent);
                int nextParent = reader.q(parent);
                w4 previous = anchor;
                anchor = parentAnchor;
                group = parent;
                parent = nextParent;
                current = previous;
                continue;
            }
            group = parent;
            current = anchor;
        }
        return (ArrayList) result.a;
    }

    /**
     * Each of the three fields is computed only when the caller left it 0 in changed, which is how
     * QueueSection and SearchSection pass pre-set values. The row gets padding 20, 18, 10, 10 in
     * constructor order; a column holds title and subtitle, and pf.h comes after the column is
     * closed.
     */
    public static final void SectionHeader(String title, String subtitle, fg0 onBack, gr composer, int changed) {
        composer.Y(-1333666);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composer.f(title) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.f(subtitle) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composer.h(onBack) ? 256 : 128;
        }
        if (composer.P(dirty & 1, (dirty & 0x93) != 146)) {
            h71 rowModifier = androidx.compose.foundation.layout.a.h(androidx.compose.foundation.layout.b.a, 20.0F,
                    18.0F, 10.0F, 10.0F);
            wg verticalAlignment = m4.s;
            tt1 rowPolicy = st1.a(pe2.a, verticalAlignment, composer, 48);
            int rowKey = lo0.B(composer);
            yh1 rowLocals = composer.l();
            h71 rowMaterialized = pe2.y(composer, rowModifier);
            vq.b.getClass();
            as nodeFactory = uq.b;
            composer.a0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.k0();
            }
            pa setMeasurePolicy = uq.e;
            uc1.x(composer, setMeasurePolicy, rowPolicy);
            pa setLocals = uq.d;
            uc1.x(composer, setLocals, rowLocals);
            pa setCompositeKey = uq.f;
            if (composer.S || !lo0.m(composer.M(), rowKey)) {
                ab.n(rowKey, composer, rowKey, setCompositeKey);
            }
            pa setModifier = uq.c;
            uc1.x(composer, setModifier, rowMaterialized);
            h71 columnModifier = ut1.a();
            no columnPolicy = lo.a(pe2.b_2, m4.t, composer, 0);
            int columnKey = lo0.B(composer);
            yh1 columnLocals = composer.l();
            h71 columnMaterialized = pe2.y(composer, columnModifier);
            composer.a0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.k0();
            }
            uc1.x(composer, setMeasurePolicy, columnPolicy);
            uc1.x(composer, setLocals, columnLocals);
            if (composer.S || !lo0.m(composer.M(), columnKey)) {
                ab.n(columnKey, composer, columnKey, setCompositeKey);
            }
            uc1.x(composer, setModifier, columnMaterialized);
            long titleColor = xn.c;
            j52 typography = ef2.a;
            kb2 titleStyle = ((df2) composer.j(typography)).g;
            // The title keeps its own field (0xe) plus 0x30180; the subtitle's field moves from
            // bits 4–6 to bits 1–3 with >> 3, and onBack's from bits 7–9 with >> 6 for pf.h.
            sa2.b(title, null, titleColor, 0L, qf0.m, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer,
                    dirty & 0xe | 0x30180, 0, 65498);
            sa2.b(subtitle, null, colorResource(R.color.ikaraoke_text_secondary, composer), 0L, null, 0L, null, 0L, 0,
                    false, 0, 0, ((df2) composer.j(typography)).l, composer, dirty >> 3 & 0xe, 0, 65530);
            // The first q(true) closes the column so pf.h's content is emitted after it, inside
            // the row; the second closes the row.
            composer.q(true);
            pf.h(onBack, null, false, null, pf.h, composer, dirty >> 6 & 0xe | 0x30000);
            composer.q(true);
        } else {
            composer.S();
        }
        bp1 scope = composer.s();
        if (scope != null) {
            scope.d = new zp(title, subtitle, onBack, changed, 1);
        }
    }

    /**
     * Returns the int value of an optional '-' followed by digits, or null; a null text throws
     * NullPointerException. Characters at or above 0x80 count as non-digits, and only table values
     * 0 to 9 are accepted. Empty text, a lone '-', any other character, or an out-of-range value
     * gives null: "-2147483648" gives Integer.MIN_VALUE, while "2147483648" parses as a long but
     * fails the final int check.
     */
    public static Integer tryParseInt(String text) {
        text.getClass();
        Long parsed;
        parse: {
            if (!text.isEmpty()) {
                int start = 0;
                if (text.charAt(0) == '-') {
                    start = 1;
                }
                if (start != text.length()) {
                    int index = start + 1;
                    char first = text.charAt(start);
                    byte digit;
                    if (first < '\u0080') {
                        digit = dy0.a[first];
                    } else {
                        byte[] digits = dy0.a;
                        digit = -1;
                    }
                    if (digit >= 0 && digit < 10) {
                        // Accumulates negatively so Long.MIN_VALUE can be represented
                        long accumulator = -digit;
                        while (true) {
                            if (index >= text.length()) {
                                if (start != 0) {
                                    parsed = accumulator;
                                    break parse;
                                }
                                // A positive value whose accumulator reached Long.MIN_VALUE cannot
                                // be negated, so it breaks out to null.
                                if (accumulator == Long.MIN_VALUE) {
                                    break;
                                }
                                parsed = -accumulator;
                                break parse;
                            }
                            int next = index + 1;
                            char current = text.charAt(index);
                            byte value;
                            if (current < '\u0080') {
                                value = dy0.a[current];
                            } else {
                                byte[] digits = dy0.a;
                                value = -1;
                            }
                            // Overflow is caught before it happens: below -922337203685477580
                            // another digit would pass Long.MIN_VALUE after multiplying, and
                            // shifted < Long.MIN_VALUE + digitValue catches the case where only
                            // subtracting the last digit would pass it.
                            if (value < 0 || value >= 10 || accumulator < -922337203685477580L) {
                                break;
                            }
                            long shifted = accumulator * 10L;
                            long digitValue = value;
                            if (shifted < Long.MIN_VALUE + digitValue) {
                                break;
                            }
                            accumulator = shifted - digitValue;
                            index = next;
                        }
                    }
                }
            }
            parsed = null;
        }
        // Only values that survive narrowing unchanged are returned; a parsed 5000000000 gives
        // null.
        if (parsed != null && parsed.longValue() == parsed.intValue()) {
            return parsed.intValue();
        }
        return null;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is unchecked and does nothing at run time; at the call site T
        // is inferred as RuntimeException, which lets AdminScreen throw any Throwable without a
        // throws clause, and the RuntimeException return type lets the caller write throw so the
        // compiler sees that path end.
        throw (T) thrown;
    }
}
