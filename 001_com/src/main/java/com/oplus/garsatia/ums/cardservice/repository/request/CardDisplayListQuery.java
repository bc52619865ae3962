/*
 * Wraps a deferred read of all display infos: nothing is queried until invoke, which returns the
 * dao's result directly.
 */
package com.oplus.garsatia.ums.cardservice.repository.request;

import kotlin.jvm.functions.Function0;

public final class CardDisplayListQuery implements Function0 {
    public final CardServiceDisplayDataRepository repository;

    public CardDisplayListQuery(CardServiceDisplayDataRepository repository) {
        this.repository = repository;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return this.repository.dao.getAllCardDisplayInfos();
    }
}
