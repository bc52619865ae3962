/*
 * Deferred log message for a master switch status change. It holds only the boolean, and invoke
 * renders the text on demand each time it is called.
 */
package com.garsatia.server.servicedecision.lifeCycleManager;

import kotlin.jvm.functions.Function0;

public final class MasterSwitchStatusMessage implements Function0 {
    public final boolean switchStatus;

    public MasterSwitchStatusMessage(boolean switchStatus) {
        this.switchStatus = switchStatus;
    }
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "onMasterSwitchStatusChange switchStatus:" + this.switchStatus;
    }
}
