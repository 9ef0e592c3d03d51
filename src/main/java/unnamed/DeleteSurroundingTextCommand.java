/*
 * Command holding two non-negative lengths around the cursor; apply stretches the selection of an
 * EditableSelection forward from its end, then backward from its start, clamping both ends to the
 * text. Equality, hashing and toString use only the two lengths, so two commands with equal
 * lengths are interchangeable.
 */
package unnamed;

public final class DeleteSurroundingTextCommand implements Command {
    public final int lengthAfterCursor;
    public final int lengthBeforeCursor;

    public DeleteSurroundingTextCommand(int i, int i2) {
        this.lengthBeforeCursor = i;
        this.lengthAfterCursor = i2;
        // i3 becomes 1 only when both lengths are zero or more; a negative length reaches
        // tm0.checkArgument with a message naming both values.
        int i3 = 0;
        if (i >= 0 && i2 >= 0) {
            i3 = 1;
        }
        if (i3 == 0) {
            tm0.checkArgument("Expected lengthBeforeCursor and lengthAfterCursor to be non-negative, were " + i + " and " + i2 + " respectively.");
        }
    }

    @Override
    public final void apply(EditableSelection editableSelection) {
        TextBuffer buffer = (TextBuffer) editableSelection.text;
        int i = editableSelection.selectionEnd;
        // The sum can overflow int; the test below uses the sign rule of Math.addExact: overflow
        // happened when both operands share a sign and the result has the other sign.
        int i2 = i + this.lengthAfterCursor;
        // on int overflow fall back to the buffer length
        int length = ((i ^ i2) & (this.lengthAfterCursor ^ i2)) < 0 ? buffer.length() : i2;
        // Example: selectionEnd 5, lengthAfterCursor 3 and text length 6 give the range 5 to 6,
        // since 8 is cut to the length.
        editableSelection.setSelection(editableSelection.selectionEnd, Math.min(length, buffer.length()));
        // selectionStart is read after the first setSelection, so it is the start that call set.
        int i3 = editableSelection.selectionStart;
        int i4 = this.lengthBeforeCursor;
        // The same sign rule for subtraction: overflow happened when the operands differ in sign
        // and the result's sign differs from the minuend's.
        int i5 = i3 - i4;
        // on int overflow clamp to 0
        editableSelection.setSelection(Math.max(0, ((i4 ^ i3) & (i3 ^ i5)) < 0 ? 0 : i5), editableSelection.selectionStart);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeleteSurroundingTextCommand)) {
            return false;
        }
        DeleteSurroundingTextCommand deleteSurroundingTextCommand = (DeleteSurroundingTextCommand) obj;
        return this.lengthBeforeCursor == deleteSurroundingTextCommand.lengthBeforeCursor && this.lengthAfterCursor == deleteSurroundingTextCommand.lengthAfterCursor;
    }

    @Override
    public final int hashCode() {
        return (this.lengthBeforeCursor * 31) + this.lengthAfterCursor;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("DeleteSurroundingTextCommand(lengthBeforeCursor=");
        sb.append(this.lengthBeforeCursor);
        sb.append(", lengthAfterCursor=");
        return ToStringHelper.appendValueAndClose(sb, this.lengthAfterCursor, ')');
    }
}
