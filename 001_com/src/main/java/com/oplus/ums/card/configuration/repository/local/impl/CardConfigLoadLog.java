/*
 * Builds card-config load log text lazily. The type code chosen at construction picks the message,
 * and the list is turned into a string only when invoke runs.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class CardConfigLoadLog implements Function0 {

    public final int type;

    public final List values;

    public CardConfigLoadLog(List values, int type) {
        this.type = type;
        this.values = values;
    }

    @Override
    public final Object invoke() {
        // Only type 0 gets the scan prefix; any other code, such as 1 or -1, falls through to the
        // metaKeys message.
        switch (this.type) {
            case 0:
                return "scan: <loadCardConfig = " + this.values + ">";
            default:
                return ("loadLocalAppCardConfig, metaKeys:" + this.values);
        }
    }
}
