/*
 * Builds a data change log message from a captured card config.
 */
package com.oplus.ums.card.configuration.repository.local;

import com.oplus.ums.card.configuration.CardConfig;

import kotlin.jvm.functions.Function0;

public final class CardConfigChangeMessage implements Function0 {
    public final CardConfig config;

    public CardConfigChangeMessage(CardConfig config) {
        this.config = config;
    }

    @Override
    public final Object invoke() {
        // The config is appended through string conversion, so a null config prints as "null".
        return "notifyDataChange: " + this.config;
    }
}
