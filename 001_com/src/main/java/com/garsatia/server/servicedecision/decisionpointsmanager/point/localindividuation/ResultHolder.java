/*
 * Pairs a latch released by a single countDown with a message string that starts empty.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation;

import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;

public final class ResultHolder {
    @NotNull
    public final CountDownLatch latch = new CountDownLatch(1);
    @NotNull
    public String message = "";
}
