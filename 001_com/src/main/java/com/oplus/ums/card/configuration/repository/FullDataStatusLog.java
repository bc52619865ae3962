/*
 * Builds a status log line from a boolean, chosen by kind, and the constructor takes value before
 * kind.
 */
package com.oplus.ums.card.configuration.repository;

import com.garsatia.server.content.scan.entity.PTAttributes;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

public final class FullDataStatusLog implements Function0<Object> {
    public final int kind;
    public final boolean value;

    public FullDataStatusLog(boolean value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int kind = this.kind;
        boolean value = this.value;
        switch (kind) {
            case 0:
                // checkAndUpdateStatus uses kind 0 with isFullData; it reads cloudDataReady at
                // invoke time, which creates that lazy flag if nothing did so earlier.
                return "checkAndUpdateStatus isFullData: " + value + ", cloudDataReady: " + ((AtomicBoolean) CardConfigStatusHelper.cloudDataReady.getValue()).get();
            default:
                // Any other kind delegates the text to PTAttributes.typeCheckMessage.
                return PTAttributes.typeCheckMessage(value);
        }
    }
}
