/*
 * Keeps an expanded flag and a component-id hint for a view that implements ExpandableWidget, and
 * saves both to a Bundle and restores them from one. Restoring an expanded state also tells an
 * enclosing CoordinatorLayout that views depending on this one must update.
 */
package app.expandable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

public final class ExpandableHelper {
    private boolean expanded = false;
    private int expandedComponentIdHint = 0;
    private final View view;

    public ExpandableHelper(ExpandableWidget expandable) {
        // The widget must itself be a View, or this cast throws ClassCastException.
        this.view = (View) expandable;
    }

    private void notifyCoordinatorLayout() {
        ViewParent parent = this.view.getParent();
        // Only a direct CoordinatorLayout parent is told; with any other parent nothing happens.
        if (parent instanceof CoordinatorLayout) {
            ((CoordinatorLayout) parent).dispatchDependentViewsChanged(this.view);
        }
    }

    public int getExpandedComponentIdHint() {
        return this.expandedComponentIdHint;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void onRestoreInstanceState(Bundle bundle) {
        // Missing keys fall back to collapsed and hint 0, so an empty bundle gives the starting
        // state.
        this.expanded = bundle.getBoolean("expanded", false);
        this.expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);
        if (this.expanded) {
            notifyCoordinatorLayout();
        }
    }

    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", this.expanded);
        bundle.putInt("expandedComponentIdHint", this.expandedComponentIdHint);
        return bundle;
    }

    public void setExpandedComponentIdHint(int hint) {
        this.expandedComponentIdHint = hint;
    }
}
