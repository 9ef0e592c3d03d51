package unnamed;

public final class TextAppendAction implements Result {

    public final String token;
    public final Action sink;
    public final String text;
    public final int maxLength;

    // "<" removes the last character; any other token is appended while below maxLength
    @Override
    public final Object execute() {
        if (Objects2.startsWith(token, "<")) {
            // Empty text gives -1, clamped to 0, leaving an empty string; "12" becomes "1".
            int lastIndex = text.length() - 1;
            String str = text;
            sink.perform(Strings.prefix(str, lastIndex < 0 ? 0 : lastIndex));
        } else if (text.length() < maxLength) {
            sink.perform(text + token);
        }
        return of2.a;
    }

    public TextAppendAction(int maxLength, Action sink, String token, String text) {
        this.token = token;
        this.sink = sink;
        this.text = text;
        this.maxLength = maxLength;
    }
}
