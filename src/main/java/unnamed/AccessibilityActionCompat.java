/*
 * Wraps platform accessibility actions so each carries an int action id next to its platform
 * object. The static block builds one wrapper per action, with version checks at SDK 28 and above;
 * eight are kept in public static fields. Where a check fails, or a field is built with a null
 * platform object, the constructor makes a new platform action from the id and label, so every
 * wrapper ends up with a non-null platformAction. equals and hashCode use only that platform
 * object, while toString reads the id first and falls back to the platform label.
 */
package unnamed;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityActionCompat {

    /**
     * Action that gives accessibility focus to the node.
     */
    public static final AccessibilityActionCompat ACCESSIBILITY_FOCUS;

    /**
     * Action that clears accessibility focus of the node.
     */
    public static final AccessibilityActionCompat CLEAR_ACCESSIBILITY_FOCUS;

    /**
     * Action to scroll the node content forward.
     */
    public static final AccessibilityActionCompat SCROLL_FORWARD;

    /**
     * Action to scroll the node content backward.
     */
    public static final AccessibilityActionCompat SCROLL_BACKWARD;

    /**
     * Like the three directional fields after it, this has no initializer here. The static block
     * assigns it by passing the platform's ACTION_SCROLL_UP constant and the matching android.R.id
     * id, so the existing platform object is reused rather than rebuilt.
     */
    public static final AccessibilityActionCompat SCROLL_UP;

    public static final AccessibilityActionCompat SCROLL_LEFT;

    public static final AccessibilityActionCompat SCROLL_DOWN;

    public static final AccessibilityActionCompat SCROLL_RIGHT;

    /**
     * The action id.
     */
    public final int actionId;

    /**
     * The platform accessibility action.
     */
    public final Object platformAction;

    /**
     * Creates a new instance.
     *
     * @param label    The action label.
     * @param actionId The action id.
     */
    public AccessibilityActionCompat(String label, int actionId) {
        // The label goes into the third slot and the platform object is null, so the four-argument
        // constructor always creates a fresh AccessibilityAction from actionId and label. For
        // example, ("Play", 42) gives a wrapper whose platform action has id 42 and label "Play".
        this(null, actionId, label, null);
    }

    /**
     * actionId is stored exactly as given. It is not checked against the id of a platform object
     * passed in, so a caller must keep the two in step.
     */
    public AccessibilityActionCompat(Object platformActionCompat, int actionId,
                       CharSequence label, Class<?> argumentsClass) {
        this.actionId = actionId;
        // The static block relies on this branch for every null first argument, including the
        // SDK-gated ones. On SDK 28, ACTION_PAGE_UP is passed as null, so a new action is built
        // here with accessibilityActionPageUp and a null label.
        if (platformActionCompat == null) {
            platformActionCompat = new AccessibilityNodeInfo.AccessibilityAction(actionId, label);
        }
        this.platformAction = platformActionCompat;
    }

    @Override
    public boolean equals(Object other) {
        // Equality ignores actionId. Two wrappers are equal exactly when their platform objects
        // are equal by that object's own equals, so wrappers with different ids can still compare
        // equal.
        if (other == null) {
            return false;
        }
        if (!(other instanceof AccessibilityActionCompat)) {
            return false;
        }

        AccessibilityActionCompat that = (AccessibilityActionCompat) other;
        // Both wrappers having a null platform action counts as equal. Both constructors fill
        // platformAction, so this branch is only reached by an object built without them.
        if (this.platformAction == null) {
            if (that.platformAction != null) {
                return false;
            }
        } else if (!this.platformAction.equals(that.platformAction)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // This uses the same single input as equals, so equal wrappers always share a hash. The 0
        // case matches the null branch in equals.
        return (platformAction != null) ? platformAction.hashCode() : 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AccessibilityActionCompat: ");
        String actionSymbolicName = ActionNames.symbolicName(actionId);
        // A name of "ACTION_UNKNOWN" with a non-null label shows the label instead. For instance,
        // a custom wrapper built as ("Play", 42) prints "AccessibilityActionCompat: Play" when id
        // 42 has no symbolic name. The cast expects platformAction to be an AccessibilityAction,
        // which holds whenever the constructor built it.
        if (actionSymbolicName.equals("ACTION_UNKNOWN") && ((AccessibilityNodeInfo.AccessibilityAction) platformAction).getLabel() != null) {
            actionSymbolicName =
                    ((AccessibilityNodeInfo.AccessibilityAction) platformAction).getLabel().toString();
        }
        builder.append(actionSymbolicName);
        return builder.toString();
    }

    static {
        // Only some wrappers are kept in fields; the others are built and dropped.
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_FOCUS, null, null);
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_CLEAR_FOCUS, null, null);
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_SELECT, null, null);
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_CLEAR_SELECTION, null, null);
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_CLICK, null, null);
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_LONG_CLICK, null,
                null);
        // Both focus fields pass null for the platform object, so each gets a new
        // AccessibilityAction built from the AccessibilityNodeInfo id constant with no label.
        ACCESSIBILITY_FOCUS = new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null, null);
        CLEAR_ACCESSIBILITY_FOCUS = new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null,
                null);
        // The arguments classes handed over here and below are accepted by the constructor but are
        // not stored in any field shown in this class.
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY, null, GranularityMoveArgs.class);
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY, null, GranularityMoveArgs.class);
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_NEXT_HTML_ELEMENT, null,
                HtmlMoveArgs.class);
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_PREVIOUS_HTML_ELEMENT, null, HtmlMoveArgs.class);
        SCROLL_FORWARD = new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null, null);
        SCROLL_BACKWARD = new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null,
                null);
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_COPY, null,
                null);
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_PASTE, null,
                null);
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_CUT, null,
                null);
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_SET_SELECTION, null, SelectionArgs.class);
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_EXPAND, null,
                null);
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_COLLAPSE, null, null);
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_DISMISS, null, null);
        new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_SET_TEXT, null, TextArgs.class);
        // From here on, most entries pass an existing platform constant together with its
        // android.R.id id. The constructor keeps that constant as is instead of creating a new
        // one.
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN,
                android.R.id.accessibilityActionShowOnScreen, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION,
                android.R.id.accessibilityActionScrollToPosition, null, PositionScrollArgs.class);
        SCROLL_UP = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP,
                android.R.id.accessibilityActionScrollUp, null, null);
        SCROLL_LEFT = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT,
                android.R.id.accessibilityActionScrollLeft, null, null);
        SCROLL_DOWN = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN,
                android.R.id.accessibilityActionScrollDown, null, null);
        SCROLL_RIGHT = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT,
                android.R.id.accessibilityActionScrollRight, null, null);
        // On SDK 29 or later, the platform's page-up constant is reused. Below that, null is
        // passed and the constructor builds an equivalent action from the id alone; the three page
        // actions that follow use the same fallback.
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null,
                android.R.id.accessibilityActionPageUp,
                null, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null, android.R.id.accessibilityActionPageDown, null, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null, android.R.id.accessibilityActionPageLeft, null, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null, android.R.id.accessibilityActionPageRight, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK, android.R.id.accessibilityActionContextClick, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS, android.R.id.accessibilityActionSetProgress, null, ProgressArgs.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW, android.R.id.accessibilityActionMoveWindow, null, WindowMoveArgs.class);
        // The tooltip pair needs SDK 28, the next pair needs SDK 30, the drag trio needs SDK 32
        // and text suggestions need SDK 33. Below each level, the entry falls back to a newly
        // built action with only its id.
        new AccessibilityActionCompat((Build.VERSION.SDK_INT >= 28) ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null, android.R.id.accessibilityActionShowTooltip, null, null);
        new AccessibilityActionCompat((Build.VERSION.SDK_INT >= 28) ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null, android.R.id.accessibilityActionHideTooltip, null, null);
        new AccessibilityActionCompat((Build.VERSION.SDK_INT >= 30) ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null, android.R.id.accessibilityActionPressAndHold, null, null);
        new AccessibilityActionCompat((Build.VERSION.SDK_INT >= 30) ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null, android.R.id.accessibilityActionImeEnter, null, null);
        new AccessibilityActionCompat((Build.VERSION.SDK_INT >= 32) ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null, android.R.id.accessibilityActionDragStart, null, null);
        new AccessibilityActionCompat((Build.VERSION.SDK_INT >= 32) ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null, android.R.id.accessibilityActionDragDrop, null, null);
        new AccessibilityActionCompat((Build.VERSION.SDK_INT >= 32) ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null, android.R.id.accessibilityActionDragCancel, null, null);
        new AccessibilityActionCompat((Build.VERSION.SDK_INT >= 33) ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null, android.R.id.accessibilityActionShowTextSuggestions, null, null);
        // The helper is called only on SDK 34 or later. Below that, null sends this entry through
        // the constructor's fallback with accessibilityActionScrollInDirection.
        new AccessibilityActionCompat((Build.VERSION.SDK_INT >= 34) ? Api34Actions.scrollInDirection() : null, android.R.id.accessibilityActionScrollInDirection, null, null);
        int sdkInfoLevel = SdkInfo.level;
        // Extended selection needs SDK 36 with a minor release of at least 1
        AccessibilityNodeInfo.AccessibilityAction action = (Build.VERSION.SDK_INT >= 36 && Build.VERSION.SDK_INT_FULL >= 3600001) ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_EXTENDED_SELECTION : null;
        // When the full-version check above fails, action is null. The constructor then creates a
        // new platform action from this literal id with a null label, the same fallback the other
        // gated entries use.
        new AccessibilityActionCompat(action, 16908383, null, null);
    }
}
