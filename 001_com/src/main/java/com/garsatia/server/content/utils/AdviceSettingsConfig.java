package com.garsatia.server.content.utils;

import android.net.Uri;

import org.jetbrains.annotations.NotNull;

/**
 * Location and package of the advice settings provider, plus a flag marking whether setup has run.
 */
public final class AdviceSettingsConfig {
    public static final Uri settingsUri = Uri.parse("content://com.oplus.advice.settings.combine.external.pas");
    public static boolean initialized = false;

    @NotNull
    public static String settingsPackage = "com.oplus.advice.settings";
}
