// Stand-in for the vendor UI library's snack bar, which can't be had: a text bar laid over the
// bottom of the nearest frame around the anchor view, removed again after the given duration.
package com.garberex.appcompat.snackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class COUISnackBar extends FrameLayout {
    private final TextView contentView;
    private final TextView actionView;
    private final ViewGroup parentView;
    private final int duration;

    private COUISnackBar(Context context, ViewGroup parent, CharSequence text, int duration) {
        super(context);
        this.parentView = parent;
        this.duration = duration;
        contentView = new TextView(context);
        contentView.setText(text);
        actionView = new TextView(context);
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public static COUISnackBar make(View anchor, CharSequence text, int duration) {
        ViewGroup parent = null;
        View view = anchor;
        while (view != null) {
            if (view instanceof FrameLayout) {
                parent = (ViewGroup) view;
                break;
            }
            ViewParent next = view.getParent();
            view = next instanceof View ? (View) next : null;
        }
        if (parent == null && anchor instanceof ViewGroup) {
            parent = (ViewGroup) anchor;
        }
        return new COUISnackBar(anchor.getContext(), parent, text, duration);
    }

    public TextView getContentView() {
        return contentView;
    }

    public TextView getActionView() {
        return actionView;
    }

    public void show() {
        if (parentView == null) {
            return;
        }
        parentView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        postDelayed(() -> parentView.removeView(this), duration);
    }
}
