/*
 * Builds a removal log line lazily, so the list is turned into text only when invoke runs, not at
 * construction.
 */
package com.oplus.garsatia.ums.cardservice.repository.request;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class CardDisplayRemoveLog implements Function0 {
    public final List list;

    public CardDisplayRemoveLog(List list) {
        this.list = list;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "removeCardDisplayInfo: " + this.list;
    }
}
