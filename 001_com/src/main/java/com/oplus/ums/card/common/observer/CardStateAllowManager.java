/*
 * Holds an allow flag as an AtomicBoolean that starts false and is set back to false through the
 * card state listener callback. The class also takes part in Koin injection through KoinComponent.
 */
package com.oplus.ums.card.common.observer;

import com.oplus.ums.card.common.log.CardLogger;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

public final class CardStateAllowManager implements CardStateListener, KoinComponent {

    @NotNull
    public final AtomicBoolean allowed;

    public CardStateAllowManager() {
        new AtomicBoolean(false);
        this.allowed = new AtomicBoolean(false);
    }

    @Override // com.oplus.ums.card.common.observer.CardStateListener
    public void resetAllowState() {
        CardLogger.debug("CardStateAllow", "update State:false");
        // The atomic set lets a reset arrive from any thread without extra locking.
        this.allowed.set(false);
    }

    @Override // org.koin.core.component.KoinComponent
    @NotNull
    public Koin getKoin() {
        // Delegates to KoinComponent's default implementation to get the Koin instance.
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
