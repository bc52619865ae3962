/*
 * Callback contract for start, stop and policy-change notifications; a policy change always
 * carries a non-null event.
 */
package com.garsatia.server.servicedecision.lifeCycleManager;

import app.event.Event;

import org.jetbrains.annotations.NotNull;

public interface LifeCycleListener {
    void onStart();

    void onPolicyChanged(@NotNull Event event);

    void onStop();
}
