/*
 * Builds, only when invoked, the log text for a card-cache request that found no cached data. The
 * card is named by its display name.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy;

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify;
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentifyKt;

import kotlin.jvm.functions.Function0;

public final class CacheMissLogSupplier implements Function0 {
    public final CardIdentify cardIdentify;

    public CacheMissLogSupplier(CardIdentify cardIdentify) {
        this.cardIdentify = cardIdentify;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Example: a card whose display name is "weather" yields "weather requestCardCache: return
        // cacheData null".
        return CardIdentifyKt.toDisplayName(this.cardIdentify)
                + " requestCardCache: return cacheData null";
    }
}
