/*
 * Captures a repository and an int source at construction; each invoke calls the repository dao's
 * deleteCardDisplayInfoBySource with that source and returns its result, so nothing is deleted
 * before invoke.
 */
package com.oplus.garsatia.ums.cardservice.repository.request;

import kotlin.jvm.functions.Function0;

/**
 * Deferred call that deletes the display infos of one source.
 */
public final class CardDisplaySourceDelete implements Function0 {
    public final CardServiceDisplayDataRepository repository;
    public final int source;

    public CardDisplaySourceDelete(CardServiceDisplayDataRepository repository, int source) {
        this.repository = repository;
        this.source = source;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return this.repository.dao.deleteCardDisplayInfoBySource(this.source);
    }
}
