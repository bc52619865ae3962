/*
 * Builds a log message only when invoked, prefixing the stored breath-mode state, so state 0 gives
 * "isOpBreathModeOn :0".
 */
package com.garsatia.server.common.utils;

import kotlin.jvm.functions.Function0;

public final class OpBreathLogFunction implements Function0 {
    public final int state;

    public OpBreathLogFunction(int state) {
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "isOpBreathModeOn :" + this.state;
    }
}
