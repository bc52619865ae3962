package com.garsatia.server.decision.observer;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Observer of decisions for a set of service ids, with an activity flag and a change callback.
 */
public interface DecisionObserver2 {
    @NotNull
    List<String> getServiceIds();

    boolean isActive();

    void setCallback(@NotNull ChangeListener receiver);
}
