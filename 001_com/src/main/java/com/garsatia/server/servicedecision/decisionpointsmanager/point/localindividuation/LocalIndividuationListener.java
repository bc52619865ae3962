/*
 * Callback pair: one for an error message and one for a result, both non-null strings.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation;

import org.jetbrains.annotations.NotNull;

public interface LocalIndividuationListener {
    void onError(@NotNull String str);

    void onResult(@NotNull String str);
}
