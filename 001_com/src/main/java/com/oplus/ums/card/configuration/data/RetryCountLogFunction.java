/*
 * Builds, when invoked, the log line that carries the retry count; retryCount 2 gives text ending
 * in "getDelayTime, retryCount: 2".
 */
package com.oplus.ums.card.configuration.data;

import kotlin.jvm.functions.Function0;

public final class RetryCountLogFunction implements Function0 {
    public final int retryCount;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "scheduleRetryOnRequestFailure getDelayTime, retryCount: " + this.retryCount;
    }

    public RetryCountLogFunction(int retryCount) {
        this.retryCount = retryCount;
    }
}
