/*
 * Holds a nullable static instance, null at start, and one shared lock object whose class has no
 * members, so only its identity matters.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocalIndividuationSingleton {
    @Nullable
    public static LocalIndividuationSingleton instance = null;
    @NotNull
    public static final Lock2 lock = new Lock2();

    public static final class Lock2 {
    }
}
