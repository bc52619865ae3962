/*
 * Lazy log message for a scanned entry whose resolve info has not changed; the name goes through
 * StringMaskUtils.trimOrNull before it is printed.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import kotlin.jvm.functions.Function0;

public final class UnchangedResolveInfoLog implements Function0 {

    public final String name;

    public UnchangedResolveInfoLog(String name) {
        this.name = name;
    }

    @Override
    public final Object invoke() {
        return "scan, not changed resolve info:" + com.oplus.ums.card.common.StringMaskUtils.trimOrNull(this.name);
    }
}
