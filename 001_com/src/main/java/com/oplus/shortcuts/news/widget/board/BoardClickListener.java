package com.oplus.shortcuts.news.widget.board;

import android.view.View;

public final class BoardClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only reads the default index; the click has no further effect.
        int index = NewsWidgetContentView.DEFAULT_INDEX;
    }
}
