/*
 * Lazy log message that prints the loaded card config list inside angle brackets; the list's
 * toString runs only when invoke is called.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class LoadCardConfigLog implements Function0 {

    public final List configs;

    public LoadCardConfigLog(List configs) {
        this.configs = configs;
    }

    @Override
    public final Object invoke() {
        return "scan: <loadCardConfig = " + this.configs + ">";
    }
}
