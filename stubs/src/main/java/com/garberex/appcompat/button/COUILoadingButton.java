// Stand-in for the vendor UI library's loading button, which can't be had: an indeterminate progress
// bar that spins between startLoading() and stopLoading().
package com.garberex.appcompat.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class COUILoadingButton extends ProgressBar {
    public COUILoadingButton(Context context) {
        super(context);
    }

    public COUILoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUILoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Starts the loading animation. */
    public void startLoading() {
        setIndeterminate(true);
    }

    /** Stops the loading animation. */
    public void stopLoading() {
        setIndeterminate(false);
    }
}
