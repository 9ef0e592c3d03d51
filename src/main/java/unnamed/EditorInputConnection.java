/*
 * Input connection for EditorView that returns its own EditorEditable as the editable text;
 * passing true tells BaseInputConnection that the view is a full editor.
 */
package unnamed;

import android.text.Editable;
import android.view.inputmethod.BaseInputConnection;

public final class EditorInputConnection extends BaseInputConnection {

    public final EditorEditable editable;

    public EditorInputConnection(EditorView view, EditorEditable pr_editable) {
        super(view, true);
        this.editable = pr_editable;
    }

    @Override public final Editable getEditable() {
        return this.editable;
    }
}
