// Stand-in for the vendor UI library's preference category, which can't be had: AndroidX's category, which
// skips a missing preference that it is asked to add.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

public class COUIPreferenceCategory extends PreferenceCategory {
    public COUIPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean addPreference(@Nullable Preference preference) {
        return preference != null && super.addPreference(preference);
    }
}
