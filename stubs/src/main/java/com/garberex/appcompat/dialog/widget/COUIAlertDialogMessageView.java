// Stand-in for the vendor UI library's dialog message view, which can't be had: a plain AppCompat text view.
package com.garberex.appcompat.dialog.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class COUIAlertDialogMessageView extends AppCompatTextView {
    public COUIAlertDialogMessageView(Context context) {
        super(context);
    }

    public COUIAlertDialogMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
