/*
 * Builds the elapsed-time log text only when invoked; for costMillis 42 it yields "decisionByDt
 * cost 42 ms.".
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation;


import kotlin.jvm.functions.Function0;

public final class DecisionCostMessage implements Function0 {
    /**
     * Elapsed time in milliseconds, fixed at construction.
     */
    public final long costMillis;

    public DecisionCostMessage(long costMillis) {
        this.costMillis = costMillis;
    }

    @Override
    public final Object invoke() {
        return new StringBuilder("decisionByDt cost ").append(this.costMillis).append(" ms.").toString();
    }
}
