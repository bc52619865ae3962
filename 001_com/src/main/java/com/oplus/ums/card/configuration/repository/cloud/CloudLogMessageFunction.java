/*
 * Builds one of three log messages around a captured body string, chosen by kind when invoke()
 * runs. Kind 0 gives the web request body, 1 the unchanged-package scan message, and every other
 * value the new switches string.
 */
package com.oplus.ums.card.configuration.repository.cloud;

import com.garsatia.server.content.scan.Scanner;

import kotlin.jvm.functions.Function0;

public final class CloudLogMessageFunction implements Function0 {
    // selects which log message invoke() builds
    public final int kind;
    public final String body;

    public CloudLogMessageFunction(String body, int kind) {
        this.kind = kind;
        this.body = body;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return "webRequest: body = " + body;
            case 1:
                Scanner instance = Scanner.INSTANCE;
                // With body "x" this returns "scanPkg pkg x No changed!".
                return "scanPkg pkg " + body + " No changed!";
            default:
                return "newSwitchesString: " + body;
        }
    }
}
