/*
 * Calls DecisionStoreHelper.remove with DecisionStoreHelper.store and then clearAll, in that
 * order, returning Unit as the Function0 result.
 */
package com.garsatia.server.content.servicecore.core;

import com.garsatia.server.decision.result.DecisionStoreHelper;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class DecisionStoreResetAction implements Function0 {
    @Override
    public final Object invoke() {
        DecisionStoreHelper.remove(DecisionStoreHelper.store);
        DecisionStoreHelper.clearAll();
        return Unit.INSTANCE;
    }
}
