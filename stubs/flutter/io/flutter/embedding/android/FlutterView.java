// Stand-in for the Flutter embedding: an empty view where the Dart UI would draw.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends FrameLayout {
    private FlutterEngine attached;

    public FlutterView(Context context) {
        super(context);
    }

    public void attachToFlutterEngine(FlutterEngine engine) {
        attached = engine;
    }

    public void detachFromFlutterEngine() {
        attached = null;
    }

    public FlutterEngine getAttachedFlutterEngine() {
        return attached;
    }
}
