/*
 * Builds, when invoked, a log line saying whether a server request is running, for example ending
 * in "isExecutingRequest: true".
 */
package com.oplus.ums.card.configuration.data;

import kotlin.jvm.functions.Function0;

public final class ExecutingRequestLogFunction implements Function0 {
    public final boolean executing;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "getAllDataFromServer isExecutingRequest: " + this.executing;
    }

    public ExecutingRequestLogFunction(boolean executing) {
        this.executing = executing;
    }
}
