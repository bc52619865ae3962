/*
 * Exposes a BehaviorSubject of enabled flags, which replays the latest value to new subscribers.
 */
package com.oplus.ums.card.configuration;

import org.jetbrains.annotations.NotNull;

public interface EnabledSubjectProvider {
    @NotNull
    io.reactivex.subjects.BehaviorSubject<Boolean> getEnabledSubject();
}
