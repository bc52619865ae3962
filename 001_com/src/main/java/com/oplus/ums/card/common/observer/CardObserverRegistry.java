/*
 * Contract for a registry that exposes a subject of package change events, registers listeners
 * with an int flag, and can be cleared.
 */
package com.oplus.ums.card.common.observer;

import io.reactivex.subjects.PublishSubject;

import org.jetbrains.annotations.NotNull;

public interface CardObserverRegistry {
    @NotNull
    PublishSubject<PackageChangeEvent> getChangeSubject();

    void registerListener(@NotNull CardChangeListener listener, int flag);

    void clear();
}
