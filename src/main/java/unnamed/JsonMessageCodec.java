/*
 * Implements many small interfaces in one class, with kind telling the shared static instances
 * apart. Its main job is JSON messaging: incoming buffers become text through q52.a, are parsed
 * with JSONTokener and, for method calls, checked for a string method field; outgoing values pass
 * through en2.h0, are written as JSON text and become buffers through q52.b. Replies are JSON
 * arrays, one element for success and several for errors. It also picks metadata decoders by MIME
 * type, builds an AudioTrack from a config and drives one ax1 frame.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;

import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Shared implementation of several small interfaces, including JSON encoding and
 * decoding of messages and method calls through {@link q52}.
 */
public final class JsonMessageCodec implements dv, rt0, oj, u22, b61, MethodCodec, kt0, n22, jm0, cg1, i62 {
    /**
     * Only toString reads kind in this class; each static instance gets its own value, except M
     * and N, which share 15 but are still distinct objects.
     */
    public final int kind;

    public JsonMessageCodec(int kind) {
        this.kind = kind;
    }

    @Override
    public final void a() {
    }

    @Override
    public final t10 b() {
        return I;
    }

    @Override
    public final long c() {
        return 9205357640488583168L;
    }

    @Override
    public final void cancel() {
    }

    /**
     * Chooses a decoder by exact MIME type; x-emsg and dvb.ait both use fc, told apart by the
     * argument 1 or 0. This set must stay equal to the one supportsFormat accepts, or a format
     * could pass that check and still get no decoder.
     */
    public final ub1 createDecoder(xf0 format) {
        String mimeType = format.n;

        if (mimeType != null) {
            switch (mimeType) {
                case "application/x-emsg":
                    return new fc(1);

                case "application/vnd.dvb.ait":
                    return new fc(0);

                case "application/id3":
                    return new wk0(null);

                case "application/x-scte35":
                    return new a42();

                case "application/x-icy":
                    return new rk0();

            }
        }

        // Reached for a null or unmatched type: the type and the message go to rx.k, and if that
        // call returns, null is the result.
        rx.k(mimeType, "Attempted to create decoder for unsupported MIME type: ");
        return null;
    }

    @Override
    public final boolean d(Object first, Object second) {
        return false;
    }

    @Override
    public final Object o(ByteBuffer buffer) {
        // A null buffer decodes to null rather than failing, matching e, which turns a null
        // message into a null buffer.
        if (buffer == null) {
            return null;
        } else {
            try {
                String jsonString = q52.a(buffer);
                JSONTokener tokener = new JSONTokener(jsonString);
                // nextValue reads exactly one JSON value and more() then reports leftover text, so
                // "1 2" stops after 1 with a space left and is rejected.
                Object value = tokener.nextValue();
                boolean more = tokener.more();
                if (more) {
                    throw new IllegalArgumentException("Invalid JSON");
                } else {
                    return value;
                }
            } catch (JSONException je) {
                // Parse failures are rethrown as IllegalArgumentException, so callers see one
                // exception type.
                throw new IllegalArgumentException("Invalid JSON", je);
            }
        }
    }

    @Override
    public final ByteBuffer e(Object message) {
        if (message == null) {
            return null;
        } else {
            Object wrapped = en2.h0(message);

            if (wrapped instanceof String) {
                // A bare string must be quoted to be valid JSON text, so hi becomes "hi"; objects,
                // arrays and numbers already print as JSON through toString.
                String jsonString = JSONObject.quote((String) wrapped);
                return q52.b(jsonString);
            } else {
                String jsonString = wrapped.toString();
                return q52.b(jsonString);
            }
        }
    }

    @Override
    public final int f(Object value) {
        return -1;
    }

    @Override
    public final tr0 getLayoutDirection() {
        return H;
    }

    @Override
    public final long n(long value, int mode, r4 holder) {
        bx1 state = (bx1) holder.j;
        long j = bx1.a(state, state.h, value, state.g);

        return new vc1(j).a;
    }

    @Override
    public final MethodCall decodeMethodCall(ByteBuffer buffer) {
        try {
            Object obj;

            // Same parse as o; a null buffer yields null, which then fails the JSONObject test
            // below and is reported as an invalid method call.
            if (buffer == null) {
                obj = null;
            } else {
                try {
                    String jsonString = q52.a(buffer);
                    JSONTokener tokener = new JSONTokener(jsonString);
                    Object value = tokener.nextValue();
                    boolean more = tokener.more();
                    if (more) {
                        throw new IllegalArgumentException("Invalid JSON");
                    } else {
                        obj = value;
                    }
                } catch (JSONException je) {
                    throw new IllegalArgumentException("Invalid JSON", je);
                }
            }

            if (obj instanceof JSONObject) {
                JSONObject json = (JSONObject) obj;
                // get throws JSONException when method is absent, which the outer catch turns into
                // Invalid JSON; a method that is present but not a string falls through to Invalid
                // method call.
                Object methodName = json.get("method");
                Object rawArgs = json.opt("args");
                // A JSON null in args maps to Java null, so {"method":"foo","args":null} and a
                // call with no args both yield a MethodCall for foo with null arguments.
                Object args = rawArgs == JSONObject.NULL ? null : rawArgs;
                if (methodName instanceof String) {
                    return new MethodCall(15, (String) methodName, args);
                }
            }

            throw new IllegalArgumentException("Invalid method call: " + obj);
        } catch (JSONException je) {
            throw new IllegalArgumentException("Invalid JSON", je);
        }
    }

    @Override
    public final ByteBuffer encodeMethodCall(MethodCall methodCall) {
        try {
            JSONObject json = new JSONObject();

            // Writes {"method":...,"args":...}, the shape decodeMethodCall reads back;
            // methodCall.i is cast to String, so any other type throws ClassCastException.
            json.put("method", (String) methodCall.i);
            json.put("args", en2.h0(methodCall.j));

            // The finished object goes through en2.h0 and the same quote-or-toString step as e, so
            // the buffer holds the object's JSON text.
            Object wrapped = en2.h0(json);
            ByteBuffer jsonBytes;

            if (wrapped instanceof String) {
                String jsonString = JSONObject.quote((String) wrapped);
                jsonBytes = q52.b(jsonString);
            } else {
                String jsonString = wrapped.toString();
                jsonBytes = q52.b(jsonString);
            }

            return jsonBytes;
        } catch (JSONException je) {
            throw new IllegalArgumentException("Invalid JSON", je);
        }
    }

    @Override
    public final ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        // The envelope is the array [errorCode, errorMessage, errorDetails]; only the message and
        // the details pass through en2.h0, and the code is put as given.
        JSONArray json = new JSONArray()
                .put(errorCode)
                .put(en2.h0(errorMessage))
                .put(en2.h0(errorDetails));

        ByteBuffer jsonBytes;

        if (json == null) {
            jsonBytes = null;
        } else {
            Object wrapped = en2.h0(json);
            if (wrapped instanceof String) {
                String jsonString = JSONObject.quote((String) wrapped);
                jsonBytes = q52.b(jsonString);
            } else {
                String jsonString = wrapped.toString();
                jsonBytes = q52.b(jsonString);
            }
        }

        return jsonBytes;
    }

    @Override
    public final ByteBuffer encodeError(String errorCode, String errorMessage) {
        // Unlike encodeErrorEnvelope, index 0 is the literal "error", followed by the code, a JSON
        // null in place of details, and the message last.
        JSONArray json = new JSONArray()
                .put("error")
                .put(en2.h0(errorCode))
                .put(JSONObject.NULL)
                .put(en2.h0(errorMessage));

        ByteBuffer jsonBytes;

        if (json == null) {
            jsonBytes = null;
        } else {
            Object wrapped = en2.h0(json);
            if (wrapped instanceof String) {
                String jsonString = JSONObject.quote((String) wrapped);
                jsonBytes = q52.b(jsonString);
            } else {
                String jsonString = wrapped.toString();
                jsonBytes = q52.b(jsonString);
            }
        }

        return jsonBytes;
    }

    @Override
    public final ByteBuffer encodeSuccessEnvelope(Object result) {
        // Success is a one-element array holding the wrapped result.
        JSONArray json = new JSONArray().put(en2.h0(result));

        ByteBuffer jsonBytes;

        if (json == null) {
            jsonBytes = null;
        } else {
            Object wrapped = en2.h0(json);
            if (wrapped instanceof String) {
                String jsonString = JSONObject.quote((String) wrapped);
                jsonBytes = q52.b(jsonString);
            } else {
                String jsonString = wrapped.toString();
                jsonBytes = q52.b(jsonString);
            }
        }

        return jsonBytes;
    }

    @Override
    public final h71 p() {
        return e71.a;
    }

    public final AudioTrack createAudioTrack(ne config, od audioAttributes, int sessionId, Context ctx) {
        AudioTrack audio;
        // Sample rate, channel mask and encoding come from config fields b, c and a.
        AudioFormat format = new AudioFormat.Builder()
                                     .setSampleRate(config.b)
                                     .setChannelMask(config.c)
                                     .setEncoding(config.a)
                                     .build();

        // When config.d is set, fixed attributes are built here and audioAttributes is not
        // consulted; otherwise the platform attributes come from audioAttributes.a().i.
        AudioAttributes attr = config.d
                                       ? (new android.media.AudioAttributes.Builder()
                                                  .setContentType(3)
                                                  .setFlags(16)
                                                  .setUsage(1))
                                                 .build()
                                       : (AudioAttributes) audioAttributes.a().i;

        AudioTrack.Builder builder = new AudioTrack.Builder()
                                             .setAudioAttributes(attr)
                                             .setAudioFormat(format)
                                             .setTransferMode(1)
                                             .setBufferSizeInBytes(config.f)
                                             .setSessionId(sessionId);
        // b5.r gets config.e only on API 29 and above, and d8.o gets the context only on API 34
        // and above when it is non-null; on older releases the track is built without either.
        if (Build.VERSION.SDK_INT >= 29) {
            b5.r(builder, config.e);
        }
        if (Build.VERSION.SDK_INT >= 34 && ctx != null) {
            d8.o(builder, ctx);
        }
        audio = builder.build();

        return audio;
    }

    @Override
    public final void h(js0 target) {
        target.a();
    }

    @Override
    public final Object r(long value, ax1 frame, eu continuation) {
        // A fresh ax1 frame is made from frame.o and the continuation, given value in n and
        // started with unit.
        ax1 next = new ax1(frame.o, continuation);
        next.n = value;
        of2 unit = of2.a;
        Object obj = next.p(unit);
        // If the frame suspends, the suspension marker is returned so the caller suspends too; any
        // other result is replaced by unit.
        if (obj == ov.COROUTINE_SUSPENDED) {
            return obj;
        }

        return unit;
    }

    @Override
    public final void j(h62 target) {
        target.clear();
    }

    @Override
    public final boolean l() {
        return false;
    }

    @Override
    public final boolean s(Object first, Object second) {
        return false;
    }

    public final boolean supportsFormat(xf0 format) {
        String mimeType = format.n;

        // Accepts exactly the five MIME types createDecoder handles; a null type matches none and
        // gives false.
        boolean result = ("application/id3".equals(mimeType)) || ("application/x-emsg".equals(mimeType)) || ("application/x-scte35".equals(mimeType)) || ("application/x-icy".equals(mimeType)) || ("application/vnd.dvb.ait".equals(mimeType));
        return result;
    }

    @Override
    public String toString() {
        // Only kind 25, the instance X, has its own name; every other kind falls back to
        // Object.toString.
        switch (kind) {
            case 25:
                return "NeverEqualPolicy";
            default:
                return super.toString();
        }
    }

    public static final xg i;
    public static final xg j;
    public static final xg k;
    public static final xg l;
    public static final xg m;
    public static final xg n;
    public static final xg o;
    public static final xg p;
    public static final xg q;
    public static final wg r;
    public static final wg s;
    public static final vg t;
    public static final vg u;
    public static final vg v;
    public static final JsonMessageCodec w;
    public static final JsonMessageCodec x;
    public static final c7 y;
    public static final JsonMessageCodec z;
    public static final JsonMessageCodec A;
    public static final JsonMessageCodec B;
    public static final JsonMessageCodec C;
    public static final JsonMessageCodec D;
    public static final JsonMessageCodec E;
    public static final JsonMessageCodec F;
    public static final JsonMessageCodec G;
    public static final tr0 H;
    public static final u10 I;
    public static final JsonMessageCodec J;
    public static final JsonMessageCodec K;
    public static final JsonMessageCodec L;
    public static final JsonMessageCodec M;
    public static final JsonMessageCodec N;
    public static final JsonMessageCodec O;
    public static final JsonMessageCodec P;
    public static final JsonMessageCodec Q;
    public static final JsonMessageCodec R;
    public static final JsonMessageCodec S;
    public static final JsonMessageCodec T;
    public static final JsonMessageCodec U;
    public static final JsonMessageCodec V;
    public static final JsonMessageCodec W;
    public static final JsonMessageCodec X;
    public static final JsonMessageCodec Y;
    public static final JsonMessageCodec Z;
    public static final JsonMessageCodec a0;
    public static final JsonMessageCodec b0;

    static {
        // Builds the nine xg constants from each pair of -1, 0 and 1, two wg and three vg
        // constants, then the shared codec instances numbered by kind.
        i = new xg(-1.0F, -1.0F);
        j = new xg(0.0F, -1.0F);
        k = new xg(1.0F, -1.0F);
        l = new xg(-1.0F, 0.0F);
        m = new xg(0.0F, 0.0F);
        n = new xg(1.0F, 0.0F);
        o = new xg(-1.0F, 1.0F);
        p = new xg(0.0F, 1.0F);
        q = new xg(1.0F, 1.0F);
        r = new wg(-1.0F);
        s = new wg(0.0F);
        t = new vg(-1.0F);
        u = new vg(0.0F);
        v = new vg(1.0F);
        w = new JsonMessageCodec(1);
        x = new JsonMessageCodec(2);
        y = new c7();
        z = new JsonMessageCodec(4);
        A = new JsonMessageCodec(5);
        B = new JsonMessageCodec(6);
        C = new JsonMessageCodec(7);
        D = new JsonMessageCodec(8);
        E = new JsonMessageCodec(9);
        F = new JsonMessageCodec(10);
        G = new JsonMessageCodec(11);
        H = tr0.Ltr;
        I = new u10(1.0F, 1.0F);
        J = new JsonMessageCodec(12);
        K = new JsonMessageCodec(13);
        L = new JsonMessageCodec(14);
        M = new JsonMessageCodec(15);
        N = new JsonMessageCodec(15);
        O = new JsonMessageCodec(16);
        P = new JsonMessageCodec(17);
        Q = new JsonMessageCodec(18);
        R = new JsonMessageCodec(19);
        S = new JsonMessageCodec(20);
        T = new JsonMessageCodec(21);
        U = new JsonMessageCodec(22);
        V = new JsonMessageCodec(23);
        W = new JsonMessageCodec(24);
        X = new JsonMessageCodec(25);
        Y = new JsonMessageCodec(26);
        Z = new JsonMessageCodec(27);
        a0 = new JsonMessageCodec(28);
        b0 = new JsonMessageCodec(29);
    }
}
