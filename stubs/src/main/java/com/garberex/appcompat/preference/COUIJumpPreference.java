// Stand-in for the vendor UI library's jump preference (a row that opens another screen), which can't be had:
// a plain AndroidX preference.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class COUIJumpPreference extends Preference {
    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
