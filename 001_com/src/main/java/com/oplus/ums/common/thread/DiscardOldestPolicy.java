/*
 * Rejection handler that drops the oldest queued task and resubmits the rejected one. It does
 * nothing when the executor is null or shut down.
 */
package com.oplus.ums.common.thread;

import com.oplus.ums.common.logger.LogUtils2;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import org.jetbrains.annotations.Nullable;

public final class DiscardOldestPolicy implements RejectedExecutionHandler {
    @Override // java.util.concurrent.RejectedExecutionHandler
    public final void rejectedExecution(@Nullable Runnable runnable, @Nullable ThreadPoolExecutor threadPoolExecutor) {
        if (threadPoolExecutor != null && !threadPoolExecutor.isShutdown()) {
            // poll removes the queue head, which is the oldest waiting task, and returns null when
            // the queue is empty.
            Runnable oldest = threadPoolExecutor.getQueue().poll();
            if (oldest instanceof NamedRunnable) {
                LogUtils2.w("DecisionDiscardOldestPolicy", "rejectedExecution r = " + runnable + ",Id = " + ((NamedRunnable) oldest).getId());
            }
            LogUtils2.w("DecisionDiscardOldestPolicy", "rejectedExecution r = " + runnable);
            // If the pool is still saturated, execute rejects the task again and this handler runs
            // once more.
            threadPoolExecutor.execute(runnable);
        }
    }
}
