/*
 * Captures the repository and type when built and reads the dao only on invoke, so each invoke
 * runs the query again and returns the dao's result as it comes.
 */
package com.oplus.garsatia.ums.cardservice.repository.request;

import kotlin.jvm.functions.Function0;

/**
 * Deferred call that queries card display infos for one type.
 */
public final class CardDisplayTypeQuery implements Function0 {
    public final CardServiceDisplayDataRepository repository;
    public final int type;

    public CardDisplayTypeQuery(CardServiceDisplayDataRepository repository, int type) {
        this.repository = repository;
        this.type = type;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return this.repository.dao.getCardDisplayInfosByType(this.type);
    }
}
