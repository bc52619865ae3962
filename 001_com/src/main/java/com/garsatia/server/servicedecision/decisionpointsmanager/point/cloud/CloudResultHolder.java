/*
 * Bundles a one-shot latch with a result object and a message string that starts empty.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.cloud;

import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;

public final class CloudResultHolder {
    @NotNull
    public final CountDownLatch latch = new CountDownLatch(1);
    @NotNull
    public Object result;
    @NotNull
    public String message = "";
}
