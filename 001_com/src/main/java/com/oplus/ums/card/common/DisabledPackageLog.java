/*
 * Builds a "disable" log line for a package only when invoke is called, using the flag and package
 * name captured at construction.
 */
package com.oplus.ums.card.common;

import kotlin.jvm.functions.Function0;

public final class DisabledPackageLog implements Function0 {
    public final boolean disabled;
    public final String packageName;

    public DisabledPackageLog(boolean disabled, String packageName) {
        this.disabled = disabled;
        this.packageName = packageName;
    }

    @Override
    public final Object invoke() {
        return "isPackageDisabledOrHidden disable: " + this.disabled + ", packageName: " + this.packageName;
    }
}
