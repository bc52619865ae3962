/*
 * Supplies a fixed log message string whenever invoked, as a no-argument Kotlin function.
 */
package com.oplus.ums.card.configuration.repository;

import kotlin.jvm.functions.Function0;

public final class GetAllDataFunction implements Function0 {
    @Override
    public final Object invoke() {
        return "getAllDataFromServer";
    }
}
