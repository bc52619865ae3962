/*
 * Lazy log message that prints the scan's updated temporary list of all local card configs,
 * calling the list's toString only at invoke time.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

public final class ScanUpdatedConfigsMessage implements Function0 {

    public final List configs;

    public ScanUpdatedConfigsMessage(ArrayList configs) {
        this.configs = configs;
    }

    @Override
    public final Object invoke() {
        return "scan: updated allLocalCardConfigsTmp = " + this.configs;
    }

}
