/*
 * Animation listener for one item's translation. On cancel it zeroes only the axes that had a
 * movement. On end it unhooks itself, reports the item finished to the host, drops the item from
 * the host's active holders and then calls dispatchIfDone.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Resets the view's translation on cancel and reports the item as finished on end.
 */
public final class ItemAnimatorListener extends AnimatorListenerAdapter {

    public ItemAnimatorListener(Host host, ItemHolder itemHolder, int deltaX, View view, int deltaY, ViewPropertyAnimator viewPropertyAnimator) {
        this.parent = host;
        this.item = itemHolder;
        this.translateX = deltaX;
        this.view = view;
        this.translateY = deltaY;
        this.animator = viewPropertyAnimator;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A zero delta means that axis was never moved, so it is left untouched; a delta of 0 on X
        // and 12 on Y resets only Y.
        if (this.translateX != 0) {
            this.view.setTranslationX(0.0f);
        }
        if (this.translateY != 0) {
            this.view.setTranslationY(0.0f);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Clearing the listener stops a reused animator from calling this listener again.
        this.animator.setListener(null);
        this.parent.dispatchFinished(this.item);
        // The removal happens before dispatchIfDone, so that call sees the active holders without
        // this item.
        this.parent.activeHolders.remove(this.item);
        this.parent.dispatchIfDone();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.parent.getClass();
    }

    public final Host parent;
    public final ItemHolder item;
    public final int translateX;
    public final View view;
    public final int translateY;
    public final ViewPropertyAnimator animator;
}
