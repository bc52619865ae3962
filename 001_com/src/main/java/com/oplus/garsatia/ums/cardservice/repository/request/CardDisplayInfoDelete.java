/*
 * Wraps a deferred delete of one display record: the repository and the type, business and host
 * ids are captured at construction, and each invoke passes them to the repository's dao and
 * returns its result.
 */
package com.oplus.garsatia.ums.cardservice.repository.request;

import kotlin.jvm.functions.Function0;

public final class CardDisplayInfoDelete implements Function0 {
    public final CardServiceDisplayDataRepository repository;
    public final String type;
    public final String businessId;
    public final String hostId;

    public CardDisplayInfoDelete(CardServiceDisplayDataRepository repository, String type, String businessId, String hostId) {
        this.repository = repository;
        this.type = type;
        this.businessId = businessId;
        this.hostId = hostId;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return this.repository.dao.deleteCardDisplayInfo(this.type, this.businessId, this.hostId);
    }
}
