/*
 * Builds one of three log messages around a single string, chosen by kind at invoke time.
 */
package com.oplus.ums.card.configuration.repository;

import com.garsatia.server.content.scan.Scanner;

import kotlin.jvm.functions.Function0;

public final class CardServiceLog implements Function0<Object> {
    public final int kind;
    public final String value;

    /**
     * The constructor takes value before kind; kind 0 reports a config missing from cloudDb, kind
     * 1 a package info update, and any other kind, for example 2 with "a.b", gives "scanForUpdate:
     * pkgName = a.b start...".
     */
    public CardServiceLog(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int kind = this.kind;
        String value = this.value;
        switch (kind) {
            case 0:
                return "missingCardConfig, " + value + " not exist in cloudDb";
            case 1:
                return "Package changed, update info success: " + value;
            default:
                Scanner scanner = Scanner.INSTANCE;
                return "scanForUpdate: pkgName = " + value + " start...";
        }
    }
}
