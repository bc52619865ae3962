/*
 * Single callback that receives one non-null string message per call.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.cloud;

import org.jetbrains.annotations.NotNull;

public interface CloudListener {
    void onMessage(@NotNull String str);
}
