/*
 * View binding whose root is a CoordinatorLayout passed in at construction.
 */
package com.oplus.garsatia.ums.groupcard.databinding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class GroupCardBinding implements androidx.viewbinding.ViewBinding {
    /**
     * getRoot returns this same view. The binding creates nothing and keeps only the reference it
     * is given.
     */
    public final CoordinatorLayout rootView;

    public GroupCardBinding(CoordinatorLayout coordinatorLayout) {
        this.rootView = coordinatorLayout;
    }

    @Override // androidx.viewbinding.ViewBinding
    public final View getRoot() {
        return this.rootView;
    }
}
