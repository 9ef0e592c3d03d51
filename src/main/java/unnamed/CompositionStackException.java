/*
 * RuntimeException whose message lists stored composition frames instead of a Java trace:
 * getMessage turns each frame into a string and appends it as a tab-indented "at" line, while
 * fillInStackTrace leaves the trace empty so only that list is shown.
 */
package unnamed;

import java.util.List;

public final class CompositionStackException extends RuntimeException {
    public final List stack;

    @Override
    public final String getMessage() {
        StringBuilder builder = new StringBuilder("Composition stack when thrown:\n");
        jw0 lines = new jw0(10);
        ListView frames = new ListView(this.stack);
        int frameCount = frames.getSize();
        int i = 0;
        for (int f = 0; f < frameCount; f++) {
            // String.valueOf prints a null frame as "null" instead of throwing.
            lines.add(String.valueOf(frames.get(f)));
        }

        jw0 builtLines = Objects2.copyOf(lines);
        ListView lineView = new ListView(builtLines);
        int lineCount = lineView.getSize();
        for (; i < lineCount; i++) {
            builder.append("\tat " + (String) lineView.get(i));
            builder.append('\n');
        }

        return builder.toString();
    }

    @Override
    public final Throwable fillInStackTrace() {
        this.setStackTrace(new StackTraceElement[0]);
        return this;
    }

    public CompositionStackException(List stack) {
        this.stack = stack;
    }
}
