// Stand-in for the Flutter embedding: no Dart bundle ships here, so the path only names where it would be.
package io.flutter.embedding.engine.loader;

public final class FlutterLoader {
    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
