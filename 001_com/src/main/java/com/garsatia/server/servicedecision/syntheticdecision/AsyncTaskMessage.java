/*
 * Deferred log text naming the decision point for which an async task is being created; the string
 * is built only when invoke runs.
 */
package com.garsatia.server.servicedecision.syntheticdecision;

import kotlin.jvm.functions.Function0;

public final class AsyncTaskMessage implements Function0 {
    public final String pointName;

    public AsyncTaskMessage(String pointName) {
        this.pointName = pointName;
    }
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "invokeDecisionPoints create async task for " + this.pointName;
    }
}
