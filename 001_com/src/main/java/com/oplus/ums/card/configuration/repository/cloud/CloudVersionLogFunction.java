package com.oplus.ums.card.configuration.repository.cloud;

import kotlin.jvm.functions.Function0;

/**
 * Lazily builds one of three two-string log messages, and the meaning of both strings depends on
 * kind.
 */
public final class CloudVersionLogFunction implements Function0 {
    // selects which log message invoke() builds
    public final int kind;
    public final String newVersionStr;
    public final String currentVersionStr;

    public CloudVersionLogFunction(String newVersionStr, String str, int i) {
        this.kind = i;
        this.newVersionStr = newVersionStr;
        this.currentVersionStr = str;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        String str2 = this.currentVersionStr;
        String str = this.newVersionStr;
        // A kind of 0 compares the current locale with the last one, and 1 compares the new
        // version with the current version. Every other value logs a service id together with its
        // createCardConfigs result.
        switch (i) {
            case 0:
                return "isLocaleUpdated curLocale: " + str + ", lastLocale: " + str2;
            case 1:
                return "compareVersions:newVersionStr = " + str + ",currentVersionStr = " + str2;
            default:
                return "id:" + str + ",createCardConfigs result:" + str2;
        }
    }
}
