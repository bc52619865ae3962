/*
 * Builds a log message reporting a captured request type and a flag for a special source.
 */
package com.oplus.ums.card.configuration.repository.cloud;

import kotlin.jvm.functions.Function0;

public final class NeedFullRequestMessage implements Function0 {
    public final int requestType;
    public final boolean specialFrom;

    public NeedFullRequestMessage(int requestType, boolean specialFrom) {
        this.requestType = requestType;
        this.specialFrom = specialFrom;
    }

    @Override
    public final Object invoke() {
        // With requestType 3 and specialFrom true the result is "isNeedFullRequest 3
        // isSpecialFrom: true".
        return "isNeedFullRequest " + this.requestType + " isSpecialFrom: " + this.specialFrom;
    }
}
