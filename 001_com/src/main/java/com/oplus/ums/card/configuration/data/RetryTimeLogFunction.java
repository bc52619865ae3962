/*
 * Builds one of three log lines around a long value, with kind choosing the template when invoked.
 */
package com.oplus.ums.card.configuration.data;

import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager;

import text.StringFormatter;
import kotlin.jvm.functions.Function0;

public final class RetryTimeLogFunction implements Function0 {
    public final int kind;
    public final long timeValue;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kinds 0 and 1 pick fixed prefixes; any other kind, such as 2, takes the default.
        switch (this.kind) {
            case 0:
                return StringFormatter.concat("saveResponseHeader updateConfirmInterval: ", this.timeValue);
            case 1:
                return StringFormatter.concat("starTime ", this.timeValue);
            default:
                // notifyCount is read when invoked, not when constructed, so the line shows its
                // value at the moment of logging.
                return "notifyMetisResendDecision do not retry! mNotifyMetisTimes:" + BottomCardManager.notifyCount + " , retryTime:" + this.timeValue;
        }
    }

    public RetryTimeLogFunction(long timeValue, int kind) {
        this.kind = kind;
        this.timeValue = timeValue;
    }
}
