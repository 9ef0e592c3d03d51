package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class TextAppendAction implements Function0<Unit> {

    public final String key;
    public final Function1<String, Unit> onInputChange;
    public final String input;
    public final int maxLength;

    // "<" removes the last character; any other key is appended while below maxLength
    @Override
    public final Unit invoke() {
        if (key.startsWith("<")) {
            // Empty input gives -1, clamped to 0, leaving an empty string; "12" becomes "1".
            int lastIndex = input.length() - 1;
            onInputChange.invoke(StringsKt.take(input, lastIndex < 0 ? 0 : lastIndex));
        } else if (input.length() < maxLength) {
            onInputChange.invoke(input + key);
        }
        return Unit.INSTANCE;
    }

    public TextAppendAction(int maxLength, Function1<String, Unit> onInputChange, String key, String input) {
        this.key = key;
        this.onInputChange = onInputChange;
        this.input = input;
        this.maxLength = maxLength;
    }
}
