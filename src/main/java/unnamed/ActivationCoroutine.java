/*
 * Runs one of three coroutine bodies chosen by kind, keeping its inputs in target, first, second
 * and third. A caller invokes the object with a scope and a continuation. invoke then calls create
 * to get a fresh copy bound to that continuation and runs invokeSuspend on it. Kind 0 launches two
 * jobs on the scope, and kind 1 posts member credentials to an activation endpoint and wraps the
 * reply. Kind 2 releases the player source and clears two states, except in Song mode when the
 * player's media info returns false from b().
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.Objects;

import org.json.JSONObject;

public final class ActivationCoroutine extends h72 implements Function2 {
    public final int kind;
    /**
     * Not final: for kind 0, create sets it to the scope after construction, while kinds 1 and 2
     * pass a Context or a PlayerState2 here.
     */
    public Object target;
    public final Object first;
    public final Object second;
    public final Object third;

    public ActivationCoroutine(bm1 owner, u82 request, v92 listener, Continuation continuation) {
        super(2, continuation);
        kind = 0;
        first = owner;
        second = request;
        third = listener;
    }

    public ActivationCoroutine(Object target, Object first, Object second, Object third, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Kinds 0 and 2 discard the body's result and return Unit; kind 1 returns the is1 built by
     * invokeSuspend.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        nv scope = (nv) obj;
        Continuation continuation = (Continuation) obj2;
        return switch (kind) {
            case 0 -> {
                ((ActivationCoroutine) create(continuation, scope)).invokeSuspend(Unit.a);
                yield Unit.a;
            }
            case 1 -> ((ActivationCoroutine) create(continuation, scope)).invokeSuspend(Unit.a);
            default -> {
                ((ActivationCoroutine) create(continuation, scope)).invokeSuspend(Unit.a);
                yield Unit.a;
            }
        };
    }

    /**
     * Builds a new instance of the same kind with the same inputs, so each run has its own
     * continuation; only kind 0 keeps obj, storing it in target.
     */
    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return switch (kind) {
            case 0 -> {
                ActivationCoroutine activationCoroutine = new ActivationCoroutine((bm1) first, (u82) second, (v92) third, continuation);
                activationCoroutine.target = obj;
                yield activationCoroutine;
            }
            case 1 -> new ActivationCoroutine((Context) target, (AppSettings) first, (String) second, (String) third, continuation, 1);
            default -> new ActivationCoroutine((PlayerState2) target, (t91) first, (t91) second, (t91) third, continuation, 2);
        };
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        return switch (kind) {
            case 0 -> {
                gb1.C(obj);
                nv unitScope = (nv) target;
                bm1 chatViewModel2 = (bm1) first;
                // Both launches use the scope held in target and the same bm1; the first also gets
                // the u82 and the second the v92.
                pf.W(unitScope, null, new zu(chatViewModel2, (u82) second, null, 0), 1);
                pf.W(unitScope, null, new f(chatViewModel2, (v92) third, null, 14), 1);
                yield Unit.a;
            }
            case 1 -> {
                gb1.C(obj);
                KaraokeApi karaokeApi = KaraokeApi.INSTANCE;
                Context context = (Context) target;
                String baseUrl = ((AppSettings) first).j;
                String memberLogin = (String) second;
                String memberPassword = (String) third;
                Object outcome;
                try {
                    // Credentials are checked before any request is made; a failure here is caught
                    // below and ends up in an hs1.
                    if (r52.G(memberLogin)) {
                        throw new IllegalArgumentException("Member login is required.");
                    }
                    if (r52.G(memberPassword)) {
                        throw new IllegalArgumentException("Member password is required.");
                    }
                    r52.G("karaoke");
                    // The login goes through r52.Q while the password is sent unchanged; a null
                    // Build.MODEL is replaced by "Android".
                    JSONObject body = new JSONObject()
                            .put("login", r52.Q(memberLogin).toString())
                            .put("password", memberPassword)
                            .put("hardware_id", KaraokeApi.hardwareId(context))
                            .put("license_type", "karaoke")
                            .put("device_name", Build.MODEL == null ? "Android" : Build.MODEL);
                    JSONObject response = KaraokeApi.postJson(baseUrl, "v1/license/activate-member", body);
                    // optString yields an empty string rather than null for a missing key, so
                    // these requireNonNull calls pass and the r52.G checks further down decide
                    // whether the reply is usable.
                    String FALLBACK_LICENSE_ENDPOINT = Objects.requireNonNull(response.optString("license_key"));
                    String licenseUuid = Objects.requireNonNull(response.optString("license_uuid"));
                    String LICENSE_STORAGE_NAME = Objects.requireNonNull(response.optString("certificate"));
                    String licenseType = Objects.requireNonNull(response.optString("license_type", "karaoke"));
                    // outcome is set before validation, and a later check that throws causes the
                    // catch to overwrite it, so a LicenseRecord is returned only when all three
                    // fields pass.
                    outcome = new LicenseRecord(FALLBACK_LICENSE_ENDPOINT, licenseUuid, LICENSE_STORAGE_NAME, licenseType);
                    if (r52.G(FALLBACK_LICENSE_ENDPOINT)) {
                        throw new IllegalArgumentException("License key missing.");
                    }
                    if (r52.G(licenseUuid)) {
                        throw new IllegalArgumentException("License UUID missing.");
                    }
                    if (r52.G(LICENSE_STORAGE_NAME)) {
                        throw new IllegalArgumentException("License certificate missing.");
                    }
                } catch (Throwable it) {
                    // Any Throwable from validation, the request or JSON handling becomes an hs1,
                    // so the caller receives a value instead of an exception.
                    outcome = new hs1(it);
                }
                yield new is1(outcome);
            }
            default -> {
                t91 playerState = (t91) second;
                gb1.C(obj);
                // Release is skipped only when the mode is Song, a player exists, its media info
                // is non-null and info.b() returns false; every other case falls through to the
                // release.
                if ((PlaybackMode) ((t91) first).getValue() == PlaybackMode.Song) {
                    PlayerState2 player = (PlayerState2) target;
                    if (player != null) {
                        MediaInfo info = player.b;
                        if (info != null && !info.b()) {
                            yield Unit.a;
                        }
                    }
                }
                PlayerSource source = (PlayerSource) playerState.getValue();
                if (source != null) {
                    source.release();
                }
                // After the release, second no longer holds the released source, and third is
                // reset too.
                playerState.setValue(null);
                ((t91) third).setValue(null);
                yield Unit.a;
            }
        };
    }
}
