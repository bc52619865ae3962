/*
 * Lazily builds a log line giving a service id and how many decision results were deleted for it.
 * The text is only assembled when invoke is called, not when the object is made.
 */
package com.garsatia.server.servicedecision.lifeCycleManager;


import kotlin.jvm.functions.Function0;

public final class DecisionDeleteMessage implements Function0 {
    public final String serviceId;
    public final int deleteCount;

    public DecisionDeleteMessage(String serviceId, int deleteCount) {
        this.serviceId = serviceId;
        this.deleteCount = deleteCount;
    }
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return new StringBuilder("[dealWithFenroLia]  delete decisionResultByServiceId:").append(this.serviceId).append(" deleteCount:").append(this.deleteCount).toString();
    }
}
