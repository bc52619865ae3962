/*
 * One-shot layout listener that, after the first layout change, gives the fragment's list view a
 * bottom padding from resources and clears its top margin.
 */
package com.garsatia.teltavel.main.base;

import android.view.View;
import android.view.ViewGroup;

import com.oplus.pantanal.ums.R;

import org.jetbrains.annotations.NotNull;

public final class BottomPaddingLayoutListener implements View.OnLayoutChangeListener {

    public final BasePreferenceFragment fragment;

    public BottomPaddingLayoutListener(BasePreferenceFragment basePreferenceFragment) {
        this.fragment = basePreferenceFragment;
    }

    @Override
    public final void onLayoutChange(@NotNull View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Unregistering first makes the adjustment run only once, even though setting padding and
        // layout params triggers further layouts.
        v.removeOnLayoutChangeListener(this);
        // Resources can only be read while the fragment is attached, so a detached or not yet
        // added fragment skips the adjustment.
        if (this.fragment.isAdded() && !this.fragment.isDetached()) {
            int dimensionPixelSize = this.fragment.getResources().getDimensionPixelSize(R.dimen.brief_setting_list_bottom_padding);
            this.fragment.listView.setPadding(0, 0, 0, dimensionPixelSize);
            ViewGroup.LayoutParams layoutParams = this.fragment.listView.getLayoutParams();
            // Layout params that are not margin params yield null here, so the top margin reset is
            // skipped.
            ViewGroup.MarginLayoutParams marginLayoutParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : null;
            if (marginLayoutParams != null) {
                marginLayoutParams.topMargin = 0;
            }
            this.fragment.listView.setLayoutParams(marginLayoutParams);
        }
    }
}
