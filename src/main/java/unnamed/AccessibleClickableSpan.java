/*
 * A clickable text span whose click ignores the view and instead runs a stored action on the node
 * held by a NodeHolder. The span id is passed in a Bundle under ACCESSIBILITY_CLICKABLE_SPAN_ID.
 */
package unnamed;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibleClickableSpan extends ClickableSpan {
    public final int spanId;

    public final NodeHolder delegate;

    public final int actionId;

    public AccessibleClickableSpan(int id, NodeHolder node, int action) {
        this.spanId = id;
        this.delegate = node;
        this.actionId = action;
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        int action = this.actionId;
        // The click goes through delegate.node at the time of the click, so it reaches whatever
        // node the holder has then.
        this.delegate.node.performAction(action, bundle);
    }
}
