package com.oplus.garsatia.ums.groupcard.databinding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * View binding whose root is the coordinator layout passed in.
 */
public final class GroupCardBinding implements v3.a_2 {
    public final CoordinatorLayout rootView;

    public GroupCardBinding(CoordinatorLayout coordinatorLayout) {
        this.rootView = coordinatorLayout;
    }

    @Override // v3.a_2
    public final View getRoot() {
        return this.rootView;
    }
}
