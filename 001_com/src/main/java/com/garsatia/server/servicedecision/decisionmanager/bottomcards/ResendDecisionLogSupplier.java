/*
 * Builds a log line that reports the resend-decision state. Only the network flag is captured at
 * construction; the other values are read from BottomCardManager's static fields when the message
 * is built.
 */
package com.garsatia.server.servicedecision.decisionmanager.bottomcards;

import kotlin.jvm.functions.Function0;

import m1.MessageFormatter;

public final class ResendDecisionLogSupplier implements Function0<Object> {
    public final /* synthetic */ boolean $isNetworkAvailable;

    public ResendDecisionLogSupplier(boolean isNetworkAvailable) {
        this.$isNetworkAvailable = isNetworkAvailable;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // These static fields are read at invoke time. A lazily built log therefore shows the
        // retry count, the cache size and the retry flag as they are when the log is written.
        StringBuilder builder = MessageFormatter.buildMessage("notifyMetisResendDecision do not retry and reset! mNotifyMetisTimes:",
                BottomCardManager.mNotifyMetisTimes, ", currentFindServiceSize:",
                BottomCardManager.mPocketCardsCache.size(), " , isRetryStart:");
        builder.append(BottomCardManager.isRetryStart);
        builder.append(" , isNetworkAvailable:");
        builder.append(this.$isNetworkAvailable);
        return builder.toString();
    }
}
