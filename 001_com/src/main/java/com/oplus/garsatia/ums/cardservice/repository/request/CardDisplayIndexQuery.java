package com.oplus.garsatia.ums.cardservice.repository.request;

import kotlin.jvm.functions.Function0;

/**
 * Deferred call that fetches the card display list for one index.
 */
public final class CardDisplayIndexQuery implements Function0 {
    public final CardServiceDisplayDataRepository repository;
    public final int index;

    public CardDisplayIndexQuery(CardServiceDisplayDataRepository repository, int index) {
        this.repository = repository;
        this.index = index;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return this.repository.dao.getAllCardsBySource(this.index);
    }
}
