/*
 * Builds an update-or-add log line lazily: the list's text is produced at invoke time, so it
 * reflects the list's contents at that moment.
 */
package com.oplus.garsatia.ums.cardservice.repository.request;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class CardDisplayUpdateLog implements Function0 {
    public final List list;

    public CardDisplayUpdateLog(List list) {
        this.list = list;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "updateOrAddCardDisplayInfo: " + this.list;
    }
}
