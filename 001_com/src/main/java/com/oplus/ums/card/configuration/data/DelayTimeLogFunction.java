/*
 * Builds, when invoked, the log line for a retry delay; delayTime 3000 yields
 * "scheduleRetryOnRequestFailure delayTime: 3000".
 */
package com.oplus.ums.card.configuration.data;

import kotlin.jvm.functions.Function0;

public final class DelayTimeLogFunction implements Function0 {
    public final int delayTime;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "scheduleRetryOnRequestFailure delayTime: " + this.delayTime;
    }

    public DelayTimeLogFunction(int delayTime) {
        this.delayTime = delayTime;
    }
}
