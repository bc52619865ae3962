package com.oplus.ums.card.common.proxy;

import com.garsatia.server.decision.dot.DotDefaults;

import kotlin.jvm.functions.Function0;

/**
 * Log-message supplier; classId 0 is for the receiver query, and any other value gives the
 * close-event message.
 */
public final class WidgetQuerySupplier implements Function0 {
    public final int classId;
    public final String value;

    public WidgetQuerySupplier(String str, int i) {
        this.classId = i;
        this.value = str;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                String str = this.value;
                return "queryWidgetCardReceivers for " + str;
            default:
                String str2 = this.value;
                DotDefaults dotDefaults = DotDefaults.INSTANCE;
                return "[sendCloseEventToSystemHost] find serviceInstanceId:" + str2;
        }
    }
}
