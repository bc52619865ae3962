/*
 * Callback contract in which checkCard receives a card type and reports its CheckResult through
 * the given function.
 */
package com.oplus.ums.card.configuration;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;

public interface CardCheckListener {
    void checkCard(int cardType, @NotNull Function1<? super CheckResult, Unit> callback);
}
