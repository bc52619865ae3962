/*
 * Formats one of three log messages from two captured strings, chosen by kind when invoke() runs.
 * Kind 0 reports current and last locale, 1 compares new and current version strings, and any
 * other value reports an id with a card config creation result.
 */
package com.oplus.ums.card.configuration.repository.cloud;

import kotlin.jvm.functions.Function0;

public final class CloudVersionLogFunction implements Function0 {
    // selects which log message invoke() builds
    public final int kind;
    public final String newVersionStr;
    public final String currentVersionStr;

    public CloudVersionLogFunction(String newVersionStr, String currentVersionStr, int kind) {
        this.kind = kind;
        this.newVersionStr = newVersionStr;
        this.currentVersionStr = currentVersionStr;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // For kind 0 the fields carry locales: newVersionStr prints as the current locale
                // and currentVersionStr as the last one.
                return "isLocaleUpdated curLocale: " + newVersionStr + ", lastLocale: " + currentVersionStr;
            case 1:
                return "compareVersions:newVersionStr = " + newVersionStr + ",currentVersionStr = " + currentVersionStr;
            default:
                // Here newVersionStr prints as the id and currentVersionStr as the result.
                return "id:" + newVersionStr + ",createCardConfigs result:" + currentVersionStr;
        }
    }
}
