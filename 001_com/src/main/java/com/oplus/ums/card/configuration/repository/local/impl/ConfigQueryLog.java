/*
 * Supplies a log message lazily from one string value, keyed by a type code. Code 0 and every code
 * other than 1 and 2 build labelled text here, while codes 1 and 2 pass the value to provider
 * helpers that build the text. Nothing is formatted until invoke runs.
 */
package com.oplus.ums.card.configuration.repository.local.impl;


import com.garsatia.server.decision.result.DecisionProvider;
import com.garsatia.server.decision.result.SceneDecisionProvider;

import kotlin.jvm.functions.Function0;

public final class ConfigQueryLog implements Function0 {
    public final int type;

    public final String value;

    public ConfigQueryLog(String value, int type) {
        this.type = type;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return "parseJson2CardConfigs groupSource: " + this.value;
            case 1:
                // For code 1 the text comes from DecisionProvider.querySystemUiVersionMessage, not
                // from this class.
                return DecisionProvider.querySystemUiVersionMessage(this.value);
            case 2:
                return SceneDecisionProvider.logEntranceCaller(this.value);
            default:
                // Any code other than 0, 1 or 2, negatives included, is logged as a serviceId
                // lookup.
                String serviceId = this.value;
                return "query card config info by serviceId:" + serviceId;
        }
    }
}
