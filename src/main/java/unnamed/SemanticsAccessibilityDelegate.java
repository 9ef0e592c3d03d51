/*
 * Fills the accessibility node info for one layout node hosted in a view. After the default setup
 * it hides the node when the layout state is hidden and links the node to its nearest semantic
 * ancestor as parent. It then records traversal order before and after other nodes, using the maps
 * in the layout state. Each traversal target is the real view at the found index when one exists,
 * and otherwise a virtual child of parentView.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class SemanticsAccessibilityDelegate extends AccessibilityDelegateBase {
    public final Attacher owner;
    public final LayoutNode node;
    public final Attacher parentView;

    public SemanticsAccessibilityDelegate(Attacher owner, LayoutNode node, Attacher parentView) {
        this.owner = owner;
        this.node = node;
        this.parentView = parentView;
    }

    @Override // unnamed.AccessibilityDelegateBase
    public final void onInitializeAccessibilityNodeInfo(View host, NodeInfoCompat info) {
        AccessibilityNodeInfo nativeInfo = info.info;
        this.delegate.onInitializeAccessibilityNodeInfo(host, nativeInfo);
        Attacher owner = this.owner;
        LayoutState layoutState = owner.layoutState;
        if (layoutState.isHidden()) {
            nativeInfo.setVisibleToUser(false);
        }
        LayoutNode layoutNode = this.node;
        // closest ancestor whose node chain has the semantics flag (8)
        LayoutNode parent = layoutNode.getParent();
        while (parent != null && !parent.nodeChain.has(8)) {
            parent = parent.getParent();
        }
        Integer parentSemanticsId = parent == null ? null : Integer.valueOf(parent.semanticsId);
        int parentId = -1;
        if (parentSemanticsId != null) {
            // The root semantics node and a missing ancestor both map to -1, which in the platform
            // API makes the host view itself the parent rather than a virtual child.
            if (parentSemanticsId.intValue() == owner.getSemanticsOwner().getRootNode().id) {
                parentId = -1;
            } else {
                parentId = parentSemanticsId.intValue();
            }
        }
        info.parentId = parentId;
        Attacher attacher = this.parentView;
        nativeInfo.setParent(attacher, parentId);
        int semanticsId = layoutNode.semanticsId;
        int beforeIndex = layoutState.beforeMap.indexOf(semanticsId);
        // A result of -1 means the node has no entry in this map, and then no traversal is set.
        if (beforeIndex != -1) {
            AndroidViewHolder viewBefore = AndroidViewUtils.findViewAt(owner.getAndroidViewsHandler$ui_release(), beforeIndex);
            // Prefers the actual view at that index; when none is found, the target is a virtual
            // child of parentView with the index as its id.
            if (viewBefore != null) {
                nativeInfo.setTraversalBefore(viewBefore);
            } else {
                nativeInfo.setTraversalBefore(attacher, beforeIndex);
            }
            Attacher.addTraversal(owner, semanticsId, nativeInfo, layoutState.beforeIds);
        }
        int afterIndex = layoutState.afterMap.indexOf(semanticsId);
        if (afterIndex != -1) {
            AndroidViewHolder viewAfter = AndroidViewUtils.findViewAt(owner.getAndroidViewsHandler$ui_release(), afterIndex);
            if (viewAfter != null) {
                nativeInfo.setTraversalAfter(viewAfter);
            } else {
                nativeInfo.setTraversalAfter(attacher, afterIndex);
            }
            Attacher.addTraversal(owner, semanticsId, nativeInfo, layoutState.afterIds);
        }
    }
}
