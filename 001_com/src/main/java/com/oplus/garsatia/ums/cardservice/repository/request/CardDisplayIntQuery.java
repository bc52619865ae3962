package com.oplus.garsatia.ums.cardservice.repository.request;

import kotlin.jvm.functions.Function0;

/**
 * Deferred call that queries card display infos for one int key.
 */
public final class CardDisplayIntQuery implements Function0 {
    public final CardServiceDisplayDataRepository repository;
    public final int index;

    public CardDisplayIntQuery(CardServiceDisplayDataRepository repository, int index) {
        this.repository = repository;
        this.index = index;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return this.repository.dao.getCardDisplayInfosByType(this.index);
    }
}
