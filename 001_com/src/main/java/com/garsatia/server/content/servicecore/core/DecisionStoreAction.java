/*
 * Runs one of four actions picked by the action code: 0 clears DecisionStoreHelper and returns
 * Unit, 1 and 2 return fixed log strings, and any other code returns a message built from
 * BottomCardManager.lastUpdateTime.
 */
package com.garsatia.server.content.servicecore.core;

import com.garsatia.server.decision.result.DecisionStoreHelper;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class DecisionStoreAction implements Function0 {
    public final int action;

    public DecisionStoreAction(int action) {
        this.action = action;
    }

    @Override
    public final Object invoke() {
        switch (action) {
            case 0:
                DecisionStoreHelper.clearAll();
                return Unit.INSTANCE;
            case 1:
                return "[parseExtrasInfo] it not contains extras info";
            case 2:
                return "[getFilterService] detect old countDown service, toFilterNewService: 536878737";
            default:
                // lastUpdateTime is read when invoke runs, so the message shows its value at that
                // moment rather than at construction.
                return "[generateAllGuaranteedList] find seedling update time : " + BottomCardManager.lastUpdateTime;
        }
    }
}
