/*
 * Builds the log line for a feedback-config lookup: the requested type and the resulting config.
 */
package com.garsatia.server.servicedecision.decisionmanager.config.feedback;

import kotlin.jvm.functions.Function0;

public final class IntentFeedbackConfigLogSupplier implements Function0<Object> {
    public final /* synthetic */ IntentFeedbackConfig $intentFeedbackConfig;
    public final /* synthetic */ int $intentFeedbackType;

    public IntentFeedbackConfigLogSupplier(int intentFeedbackType, IntentFeedbackConfig intentFeedbackConfig) {
        this.$intentFeedbackType = intentFeedbackType;
        this.$intentFeedbackConfig = intentFeedbackConfig;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The config appears through its toString, so a null result prints as "null".
        return "getIntentFeedbackConfigByIntentType: intentFeedbackType: " + this.$intentFeedbackType + " ---> intentFeedbackConfig:" + this.$intentFeedbackConfig;
    }
}
