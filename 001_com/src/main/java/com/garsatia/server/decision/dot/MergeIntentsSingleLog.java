/*
 * Formats, when invoked, a mergeIntents log line noting that an entry type matched exactly one
 * decision result.
 */
package com.garsatia.server.decision.dot;

import kotlin.jvm.functions.Function0;


public final class MergeIntentsSingleLog implements Function0 {
    public final int entryType;

    public MergeIntentsSingleLog(int entryType) {
        this.entryType = entryType;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return new StringBuilder("[mergeIntents] entryType:").append(this.entryType).append(" matched decisionResults.size == 1").toString();
    }
}
