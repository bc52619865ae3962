/*
 * Lazy log supplier that returns fixed text marking the scan's database save step.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import kotlin.jvm.functions.Function0;

public final class SaveToDbLog implements Function0 {

    @Override
    public final Object invoke() {
        return "scan, save to db.";
    }
}
