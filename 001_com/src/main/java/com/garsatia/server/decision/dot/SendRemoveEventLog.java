/*
 * Formats, when invoked, a log line for a remove-event call, giving the service id and its extras.
 */
package com.garsatia.server.decision.dot;

import android.os.Bundle;

import kotlin.jvm.functions.Function0;

public final class SendRemoveEventLog implements Function0 {
    public final Bundle extra;
    public final String serviceId;

    public SendRemoveEventLog(String serviceId, Bundle extra) {
        this.serviceId = serviceId;
        this.extra = extra;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The Bundle is printed through its own toString at invoke time.
        return "call sendRemoveEvent() serviceId:" + this.serviceId + " extra:" + this.extra;
    }
}
