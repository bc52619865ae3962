/*
 * Abstracts reading a float setting through a ContentResolver and building the URI for a named
 * setting.
 */
package com.oplus.ums.common.system;

import android.content.ContentResolver;
import android.net.Uri;

import org.jetbrains.annotations.NotNull;

public interface SettingsAccessor {
    float getFloat(@NotNull ContentResolver contentResolver);

    @NotNull
    Uri getUriFor(@NotNull String name);
}
