/*
 * Rejection policy for a thread pool: a rejected task is dropped without running, and nothing is
 * thrown or logged.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import org.jetbrains.annotations.Nullable;

public final class NoOpRejectedExecutionHandler implements RejectedExecutionHandler {
    @Override // java.util.concurrent.RejectedExecutionHandler
    public final void rejectedExecution(@Nullable Runnable runnable, @Nullable ThreadPoolExecutor threadPoolExecutor) {
    }
}
