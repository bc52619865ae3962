/*
 * Wraps a deferred removal: it captures a repository and a list, and each invoke passes that same
 * list to the dao's removeCardDisplayInfo and returns the result.
 */
package com.oplus.garsatia.ums.cardservice.repository.request;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class CardDisplayListDelete implements Function0 {
    public final CardServiceDisplayDataRepository repository;
    public final List list;

    public CardDisplayListDelete(CardServiceDisplayDataRepository repository, List list) {
        this.repository = repository;
        this.list = list;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return this.repository.dao.removeCardDisplayInfo(this.list);
    }
}
