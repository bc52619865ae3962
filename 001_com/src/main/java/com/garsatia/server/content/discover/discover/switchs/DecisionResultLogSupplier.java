/*
 * Wraps a decision-result list so its log text is built only on invoke. Because the list is kept
 * by reference, later changes to it appear in the message.
 */
package com.garsatia.server.content.discover.discover.switchs;


import java.util.List;

import kotlin.jvm.functions.Function0;

public final class DecisionResultLogSupplier implements Function0 {
    public final int kind;
    public final List decisionResultList;

    public DecisionResultLogSupplier(List decisionResultList, int flag) {
        this.kind = flag;
        this.decisionResultList = decisionResultList;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int flag = this.kind;
        List list = this.decisionResultList;
        // Kinds 0 and 1 pick their own prefixes. Every other int falls through to the
        // isResultChanged message, so an unknown kind still yields text instead of failing.
        switch (flag) {
            case 0:
                return "getBrandCodesAfterCheckPlatformVersion done, result = " + list;
            case 1:
                return "doSyntheticDecision, synDecisionPreDecisionResult : " + list;
            default:
                return "[isResultChanged] currentMetisServices:" + list;
        }
    }
}
