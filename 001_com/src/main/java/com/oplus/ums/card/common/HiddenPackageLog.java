/*
 * Builds a "hidden" log line only when invoke is called. For hidden true and package "a", it
 * yields "isPackageDisabledOrHidden hidden: true, packageName: a".
 */
package com.oplus.ums.card.common;

import kotlin.jvm.functions.Function0;

public final class HiddenPackageLog implements Function0 {
    public final boolean hidden;
    public final String packageName;

    public HiddenPackageLog(boolean hidden, String packageName) {
        this.hidden = hidden;
        this.packageName = packageName;
    }

    @Override
    public final Object invoke() {
        return "isPackageDisabledOrHidden hidden: " + this.hidden + ", packageName: " + this.packageName;
    }
}
