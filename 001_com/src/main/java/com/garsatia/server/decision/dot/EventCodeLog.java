/*
 * Builds a log line that pairs an event code with the last launcher event code, which is read from
 * DotDefaults at invoke time.
 */
package com.garsatia.server.decision.dot;

import kotlin.jvm.functions.Function0;

public final class EventCodeLog implements Function0 {
    public final int eventCode;

    public EventCodeLog(int eventCode) {
        this.eventCode = eventCode;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int lastLauncherEventCode = DotDefaults.lastLauncherEventCode;
        // The two-plus-two flag is always printed as false.
        return "eventCode:" + this.eventCode + ", lastLauncherEventCode:" + lastLauncherEventCode + ", isLastLauncherTwoPlusTwo:false";
    }
}
