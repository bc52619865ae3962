/*
 * Builds a log message only when invoked, prefixing the stored super power save state, so state 1
 * gives "isSuperPowerSaveModeOn :1".
 */
package com.garsatia.server.common.utils;

import kotlin.jvm.functions.Function0;

public final class SuperPowerSaveLogFunction implements Function0 {
    public final int state;

    public SuperPowerSaveLogFunction(int state) {
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "isSuperPowerSaveModeOn :" + this.state;
    }
}
