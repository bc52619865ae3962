// Stand-in for the vendor UI library's round image view, which can't be had: a plain AppCompat image view.
package com.garberex.appcompat.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class COUIRoundImageView extends AppCompatImageView {
    public COUIRoundImageView(Context context) {
        super(context);
    }

    public COUIRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
