/*
 * Formats one of two log messages around a stored string, chosen by classId: a widget receiver
 * query for that string, or a close event that found it as the service instance id. Any classId
 * other than 0 picks the second message.
 */
package com.oplus.ums.card.common.proxy;

import com.garsatia.server.decision.dot.DotDefaults;

import kotlin.jvm.functions.Function0;

public final class WidgetQuerySupplier implements Function0 {
    public final int classId;
    public final String value;

    public WidgetQuerySupplier(String value, int classId) {
        this.classId = classId;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                return "queryWidgetCardReceivers for " + this.value;
            default:
                // Reading INSTANCE initializes DotDefaults before the message is built.
                DotDefaults dotDefaults = DotDefaults.INSTANCE;
                return "[sendCloseEventToSystemHost] find serviceInstanceId:" + this.value;
        }
    }
}
