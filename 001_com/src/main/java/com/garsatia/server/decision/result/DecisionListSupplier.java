/*
 * Builds, when invoked, a log message about a service id and a list, taking the text from one of
 * two providers according to a type code.
 */
package com.garsatia.server.decision.result;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class DecisionListSupplier implements Function0 {
    public final int type;
    public final List list;
    public final String serviceId;

    public DecisionListSupplier(int type, String serviceId, List list) {
        this.type = type;
        this.serviceId = serviceId;
        this.list = list;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int type = this.type;
        List list = this.list;
        String serviceId = this.serviceId;
        // Type 0 uses DecisionProvider's bottom-card query message; every other type uses
        // SceneDecisionProvider's entry-start message.
        switch (type) {
            case 0:
                return DecisionProvider.bottomCardQueryMessage(serviceId, list);
            default:
                return SceneDecisionProvider.logDoEntryStart(serviceId, list);
        }
    }
}
