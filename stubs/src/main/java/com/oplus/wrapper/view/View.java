// Stand-in for the vendor's view wrapper (com.oplus.wrapper.view.View), which can't be had: it
// answers whether the wrapped view can be seen by the user, as the platform's hidden check does.
package com.oplus.wrapper.view;

import android.graphics.Rect;

public class View {
    private final android.view.View view;

    public View(android.view.View view) {
        this.view = view;
    }

    /** Shown in an attached window, with some part of it inside the screen. */
    public boolean isVisibleToUser() {
        return view.isAttachedToWindow() && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }
}
