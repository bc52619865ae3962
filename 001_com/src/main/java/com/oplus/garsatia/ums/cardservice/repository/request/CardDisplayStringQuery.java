package com.oplus.garsatia.ums.cardservice.repository.request;

import kotlin.jvm.functions.Function0;

/**
 * Deferred call that deletes display info matching three string keys; arguments go to the dao in
 * the order given.
 */
public final class CardDisplayStringQuery implements Function0 {
    public final CardServiceDisplayDataRepository repository;
    public final String first;
    public final String second;
    public final String third;

    public CardDisplayStringQuery(CardServiceDisplayDataRepository repository, String first, String second, String third) {
        this.repository = repository;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Calls the dao with no Continuation, so its result is whatever that dao overload returns.
        return this.repository.dao.deleteCardDisplayInfo(this.first, this.second, this.third);
    }
}
