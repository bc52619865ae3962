package com.oplus.ums.card.middle.serverconfig;


import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Lazily built log message over a list; kind 0 logs changed configs, any other kind logs decision
 * results.
 */
public final class ConfigLogSupplier implements Function0 {
    public final int kind;
    public final List preDecisionList;

    public ConfigLogSupplier(List list, int i) {
        this.kind = i;
        this.preDecisionList = list;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        List list = this.preDecisionList;
        switch (i) {
            case 0:
                return ("onConfigChanged:" + list);
            default:
                return ("sendRemoveIntentToMetis by decisionResults decisionResults " + list);
        }
    }
}
