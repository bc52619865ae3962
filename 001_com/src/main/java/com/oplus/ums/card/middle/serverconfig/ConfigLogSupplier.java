/*
 * Builds a log message from a stored list only when invoked, appending the list's string form
 * after a fixed prefix chosen by kind.
 */
package com.oplus.ums.card.middle.serverconfig;


import java.util.List;

import kotlin.jvm.functions.Function0;

public final class ConfigLogSupplier implements Function0 {
    public final int kind;
    public final List preDecisionList;

    public ConfigLogSupplier(List preDecisionList, int kind) {
        this.kind = kind;
        this.preDecisionList = preDecisionList;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kind 0 picks the onConfigChanged prefix and any other value picks the other one. For
        // example, list [a, b] with kind 0 yields "onConfigChanged:[a, b]".
        switch (this.kind) {
            case 0:
                return ("onConfigChanged:" + this.preDecisionList);
            default:
                return ("sendRemoveIntentToMetis by decisionResults decisionResults " + this.preDecisionList);
        }
    }
}
