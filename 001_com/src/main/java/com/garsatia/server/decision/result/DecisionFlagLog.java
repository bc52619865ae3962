/*
 * Formats, when invoked, a log line for one of two boolean decision flags, with the wording chosen
 * by a type code.
 */
package com.garsatia.server.decision.result;


import kotlin.jvm.functions.Function0;

public final class DecisionFlagLog implements Function0 {
    public final boolean flag;
    public final int type;

    public DecisionFlagLog(boolean flag, int type) {
        this.type = type;
        this.flag = flag;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int type = this.type;
        boolean flag = this.flag;
        // Type 0 logs the scene-decision flag from storeResult; any other type logs the
        // multi-close-reminder flag from dealWithUserEvent.
        switch (type) {
            case 0:
                return "storeResult, [UMS.Seedling] store result isSceneDecision:" + flag;
            default:
                return "[dealWithUserEvent] containsMultiCloseReminderEvents:" + flag;
        }
    }
}
