package com.garsatia.server.content.utils;

import android.content.Context;
import android.net.Uri;

import app.advice.AdviceAuthorityHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Location and package of the advice settings provider, plus a flag marking whether setup has run.
 */
public final class AdviceSettingsConfig {
    public static final Uri settingsUri = Uri.parse("content://com.oplus.advice.settings.combine.external.pas");
    public static boolean initialized = false;

    @NotNull
    public static String settingsPackage = "com.oplus.advice.settings";

    /**
     * The package of the assistant's settings provider on this build, as the app's advice helper finds it.
     */
    @NotNull
    public static String getSettingsPackage(@NotNull Context context) {
        if (!initialized) {
            settingsPackage = AdviceAuthorityHelper.getAdvicePackage();
            initialized = true;
        }
        return settingsPackage;
    }
}
