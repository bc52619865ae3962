/*
 * Formats a log line reporting the switch result after a brand update, and builds the string only
 * when invoke is called.
 */
package com.garsatia.server.decision.dot;

import kotlin.jvm.functions.Function0;

public final class BrandSwitchLog implements Function0 {
    public final String brand;
    public final int switchResult;

    public BrandSwitchLog(String brand, int switchResult) {
        this.brand = brand;
        this.switchResult = switchResult;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "update brand " + this.brand + " switch result:" + this.switchResult;
    }
}
