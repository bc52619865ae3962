/*
 * Builds one of two log messages from a captured list, chosen by kind.
 */
package com.garsatia.server.servicedecision.decisionmanager;


import java.util.List;

import kotlin.jvm.functions.Function0;

public final class IntentListLogSupplier implements Function0<Object> {
    public final int kind;
    public final /* synthetic */ List $intentList;

    public /* synthetic */ IntentListLogSupplier(List intentList, int classId) {
        this.kind = classId;
        this.$intentList = intentList;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int classId = this.kind;
        List list = this.$intentList;
        switch (classId) {
            case 0:
                // Kind 0 labels the list as the last decided list.
                return "sendIntentList, lastDecisionedList : " + list;
            default:
                // Every other kind labels the same list as lifecycle update results. The list is
                // converted to text when the message is built, not when the supplier is created.
                return "[updateServiceLifeCycleFromDb] results:" + list;
        }
    }
}
