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
        // A hidden layout marks the node invisible regardless of the base delegate's value.
        if (layoutState.isHidden()) {
            nativeInfo.setVisibleToUser(false);
        }
        LayoutNode layoutNode = this.node;
        // closest ancestor whose node chain has the semantics flag (8)
        LayoutNode layoutNodeFindClosestParentNode = layoutNode.getParent();
        while (layoutNodeFindClosestParentNode != null && !layoutNodeFindClosestParentNode.nodeChain.has(8)) {
            layoutNodeFindClosestParentNode = layoutNodeFindClosestParentNode.getParent();
        }
        Integer numValueOf = layoutNodeFindClosestParentNode == null ? null : Integer.valueOf(layoutNodeFindClosestParentNode.semanticsId);
        // The semantics root and "no ancestor" both map to -1. With setParent(View, -1), the host
        // view itself becomes the parent.
        int i2 = -1;
        if (numValueOf != null) {
            if (numValueOf.intValue() == owner.getSemanticsOwner().getRootNode().id) {
                i2 = -1;
            } else {
                i2 = numValueOf.intValue();
            }
        }
        info.parentId = i2;
        Attacher attacher = this.parentView;
        nativeInfo.setParent(attacher, i2);
        int i3 = layoutNode.semanticsId;
        // -1 means this node has no before-traversal entry.
        int iIndexOf = layoutState.beforeMap.indexOf(i3);
        if (iIndexOf != -1) {
            // An embedded Android view at that index is used directly. Otherwise the index is used
            // as a virtual id on parentView.
            AndroidViewHolder androidViewHolderFindViewAt = AndroidViewUtils.findViewAt(owner.getAndroidViewsHandler$ui_release(), iIndexOf);
            if (androidViewHolderFindViewAt != null) {
                nativeInfo.setTraversalBefore(androidViewHolderFindViewAt);
            } else {
                nativeInfo.setTraversalBefore(attacher, iIndexOf);
            }
            Attacher.addTraversal(owner, i3, nativeInfo, layoutState.beforeIds);
        }
        int iIndexOf2 = layoutState.afterMap.indexOf(i3);
        // Same lookup as for before-traversal, using the after-map and after ids.
        if (iIndexOf2 != -1) {
            AndroidViewHolder androidViewHolderFindViewAt2 = AndroidViewUtils.findViewAt(owner.getAndroidViewsHandler$ui_release(), iIndexOf2);
            if (androidViewHolderFindViewAt2 != null) {
                nativeInfo.setTraversalAfter(androidViewHolderFindViewAt2);
            } else {
                nativeInfo.setTraversalAfter(attacher, iIndexOf2);
            }
            Attacher.addTraversal(owner, i3, nativeInfo, layoutState.afterIds);
        }
    }
}
