// Stand-in for the vendor UI library's toolbar, which can't be had: the AppCompat toolbar, its title
// shown in a text view of its own that callers reach as getTitleView() (to fade it).
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    private TextView titleView;

    public COUIToolbar(Context context) {
        this(context, null);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        CharSequence title = super.getTitle();
        super.setTitle(null);
        titleView = new TextView(context);
        titleView.setText(title);
        addView(titleView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    /** Centres the title in the toolbar, or keeps it at the start. */
    public void setIsTitleCenterStyle(boolean center) {
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) titleView.getLayoutParams();
        params.gravity = (center ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL;
        titleView.setLayoutParams(params);
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView == null) {
            super.setTitle(title);
        } else {
            titleView.setText(title);
        }
    }

    @Override
    public CharSequence getTitle() {
        return titleView == null ? super.getTitle() : titleView.getText();
    }

    @Override
    public void setTitleTextColor(int color) {
        if (titleView == null) {
            super.setTitleTextColor(color);
        } else {
            titleView.setTextColor(color);
        }
    }
}
