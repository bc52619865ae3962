// Stand-in for the vendor UI library's jump preference (a row that opens another screen), which can't be had:
// a plain AndroidX preference, which keeps the display mode it is given and takes its tag as its key.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class COUIJumpPreference extends Preference {
    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The row's tag, kept as its key. */
    public void setTag(String tag) {
        setKey(tag);
    }
}
