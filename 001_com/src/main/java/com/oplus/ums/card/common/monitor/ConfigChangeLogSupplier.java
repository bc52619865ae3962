/*
 * Builds a log message on demand that compares the previous UI mode and locale with the new ones
 * captured at construction.
 */
package com.oplus.ums.card.common.monitor;

import java.util.Locale;

import kotlin.jvm.functions.Function0;

public final class ConfigChangeLogSupplier implements Function0 {
    public final int newUiMode;
    public final Locale newLocale;

    public ConfigChangeLogSupplier(int newUiMode, Locale newLocale) {
        this.newUiMode = newUiMode;
        this.newLocale = newLocale;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        StringBuilder sb = new StringBuilder();
        sb.append("onConfigureChanged, lastUIMode:");
        // The last values are read from RxLocaleMonitor when invoke runs, not when this object is
        // built, so the message shows whatever the monitor holds at that moment.
        sb.append(RxLocaleMonitor.uiMode);
        sb.append(", newUiMode:");
        sb.append(this.newUiMode);
        sb.append(", lastLocale:");
        sb.append(RxLocaleMonitor.locale);
        sb.append(", newLocale:");
        sb.append(this.newLocale);
        return sb.toString();
    }
}
