/*
 * Formats, when invoked, the parsed extras of a feedback intent: the two feedback types, the
 * reason and the confirm flag.
 */
package com.garsatia.server.decision.dot;

import kotlin.jvm.functions.Function0;

public final class ExtrasInfoLog implements Function0 {
    public final String feedBackType;
    public final int intentFeedbackType;
    public final int confirmOK;
    public final String reason;

    /**
     * The constructor takes the two ints first, then feedBackType and reason; swapping the string
     * arguments would mislabel them in the log.
     */
    public ExtrasInfoLog(int intentFeedbackType, int confirmOK, String feedBackType, String reason) {
        this.intentFeedbackType = intentFeedbackType;
        this.feedBackType = feedBackType;
        this.reason = reason;
        this.confirmOK = confirmOK;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "[parseExtrasInfo] intentFeedbackType:" + this.intentFeedbackType + ", feedBackType:" + this.feedBackType + ", reason:" + this.reason + " confirmOK:" + this.confirmOK;
    }
}
