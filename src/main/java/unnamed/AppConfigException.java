/*
 * Configuration-error subtype of AppException that passes a message, and optionally a cause,
 * straight to the parent constructors.
 */
package unnamed;

public final class AppConfigException extends AppException {
    public AppConfigException(String str) {
        super(str);
    }

    public AppConfigException(String str, Throwable th) {
        super(str, th);
    }
}
