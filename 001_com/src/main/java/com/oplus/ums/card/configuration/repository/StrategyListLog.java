/*
 * Builds one of three log messages around a list, chosen by kind; the list prints through its
 * toString, so the elements' toString shapes the line.
 */
package com.oplus.ums.card.configuration.repository;

import com.garsatia.server.decision.result.DecisionStoreHelper;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class StrategyListLog implements Function0<Object> {
    public final int kind;
    public final List list;

    /**
     * The constructor takes list before kind, the reverse of the field order.
     */
    public StrategyListLog(List list, int kind) {
        this.kind = kind;
        this.list = list;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int kind = this.kind;
        List list = this.list;
        switch (kind) {
            case 0:
                return ("getAvailableStrategies: " + list);
            case 1:
                return ("Data config changed: " + list);
            default:
                DecisionStoreHelper decisionStoreHelper = DecisionStoreHelper.INSTANCE;
                // Any kind other than 0 and 1 gives the original recommend list message.
                return ("getCurRecommendList original list: " + list);
        }
    }
}
