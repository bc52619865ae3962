package com.oplus.garsatia.ums.cardservice.repository.request;

import kotlin.jvm.functions.Function0;

/**
 * Deferred call that fetches the card display list for one source.
 */
public final class CardDisplaySourceQuery implements Function0 {
    public final CardServiceDisplayDataRepository repository;
    public final int source;

    public CardDisplaySourceQuery(CardServiceDisplayDataRepository repository, int source) {
        this.repository = repository;
        this.source = source;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return this.repository.dao.getAllCardsBySource(this.source);
    }
}
