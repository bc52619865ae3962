/*
 * Builds, only when invoked, the log text for a card-cache request that is being notified. The
 * card is named by its display name.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy;

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify;
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentifyKt;

import kotlin.jvm.functions.Function0;

public final class CacheNotifyLogSupplier implements Function0 {
    public final CardIdentify cardIdentify;

    public CacheNotifyLogSupplier(CardIdentify cardIdentify) {
        this.cardIdentify = cardIdentify;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The display name comes first, then the fixed suffix, so the lines can be matched with
        // those from CacheMissLogSupplier.
        return CardIdentifyKt.toDisplayName(this.cardIdentify)
                + " requestCardCache: notify";
    }
}
