package com.oplus.garsatia.ums.cardservice.repository.request;

import kotlin.jvm.functions.Function0;

/**
 * Deferred call that deletes the display infos of one source.
 */
public final class CardDisplayIndexLookup implements Function0 {
    public final CardServiceDisplayDataRepository repository;
    public final int index;

    public CardDisplayIndexLookup(CardServiceDisplayDataRepository repository, int index) {
        this.repository = repository;
        this.index = index;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return this.repository.dao.deleteCardDisplayInfoBySource(this.index);
    }
}
