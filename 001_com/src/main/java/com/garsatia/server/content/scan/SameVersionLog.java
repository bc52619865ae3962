/*
 * Renders two version comparison flags as one log line on invoke, with two spaces after the first
 * equals sign, as in "sameVersion =  true versionCodeSame = false".
 */
package com.garsatia.server.content.scan;

import kotlin.jvm.functions.Function0;

public final class SameVersionLog implements Function0 {
    public final boolean sameVersion;
    public final boolean versionCodeSame;

    public SameVersionLog(boolean sameVersion, boolean versionCodeSame) {
        this.sameVersion = sameVersion;
        this.versionCodeSame = versionCodeSame;
    }

    @Override
    public final Object invoke() {
        return "sameVersion =  " + sameVersion + " versionCodeSame = " + versionCodeSame;
    }
}
