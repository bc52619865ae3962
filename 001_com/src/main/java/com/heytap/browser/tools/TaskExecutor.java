/*
 * Runs tasks on one lazily built shared pool. Because its queue is unbounded, the pool never grows
 * past its single core thread, so tasks run one at a time in submission order.
 */
package com.heytap.browser.tools;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {

    public static final Object lock = new Object();
    public static ThreadPoolExecutor executor;

    public static void execute(ExecutableTask task) {
        // 延迟初始化
        if (executor == null) {
            synchronized (lock) {
                if (executor == null) {
                    executor = new ThreadPoolExecutor(1, 2, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                    // Lets the idle core thread exit after 10 seconds, so an unused pool keeps no
                    // thread alive.
                    executor.allowCoreThreadTimeOut(true);
                }
            }
        }
        executor.execute(task);
    }

}
