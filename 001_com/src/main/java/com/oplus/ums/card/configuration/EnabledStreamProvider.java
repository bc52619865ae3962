/*
 * Exposes a PublishSubject of enabled flags; subscribers see only later emissions.
 */
package com.oplus.ums.card.configuration;

import io.reactivex.subjects.PublishSubject;

import org.jetbrains.annotations.NotNull;

public interface EnabledStreamProvider {
    @NotNull
    PublishSubject<Boolean> getEnabledStream();
}
