package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class TextAppendAction implements Function0<Unit> {

    public final String token;
    public final Function1<String, Unit> sink;
    public final String text;
    public final int maxLength;

    // "<" removes the last character; any other token is appended while below maxLength
    @Override
    public final Unit invoke() {
        if (token.startsWith("<")) {
            // Empty text gives -1, clamped to 0, leaving an empty string; "12" becomes "1".
            int lastIndex = text.length() - 1;
            String str = text;
            sink.invoke(StringsKt.take(str, lastIndex < 0 ? 0 : lastIndex));
        } else if (text.length() < maxLength) {
            sink.invoke(text + token);
        }
        return Unit.INSTANCE;
    }

    public TextAppendAction(int maxLength, Function1<String, Unit> sink, String token, String text) {
        this.token = token;
        this.sink = sink;
        this.text = text;
        this.maxLength = maxLength;
    }
}
