// Stand-in for the Flutter embedding (not served by any registry here): no Dart VM and no codec.
// A channel's messages are routed in process: the Dart side is played by whoever calls
// callFromDart (the start command or a test), and what the app sends with invokeMethod is kept.
// Channel names are unique in the app, so one table serves every engine.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private static final Map<String, MethodChannel.MethodCallHandler> HANDLERS = new HashMap<>();
    /** Calls the app sent to the Dart side, in order: each is {channel, MethodCall}. */
    public static final List<Object[]> SENT = new ArrayList<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            HANDLERS.remove(channel);
        } else {
            HANDLERS.put(channel, handler);
        }
    }

    void send(String channel, MethodCall call, MethodChannel.Result callback) {
        SENT.add(new Object[]{channel, call});
        if (callback != null) {
            callback.notImplemented();
        }
    }

    /** Delivers a call from the Dart side to the handler set for the channel; false when none is set. */
    public static boolean callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = HANDLERS.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(call, result);
        return true;
    }

    /** The calls the app sent on one channel with the given method name. */
    public static List<MethodCall> sentCalls(String channel, String method) {
        List<MethodCall> out = new ArrayList<>();
        for (Object[] entry : SENT) {
            MethodCall call = (MethodCall) entry[1];
            if (entry[0].equals(channel) && call.method.equals(method)) {
                out.add(call);
            }
        }
        return out;
    }
}
