/*
 * Provides one process-wide executor for background tasks. execute silently drops null tasks and
 * any task that arrives once the pool is shut down or terminating.
 */
package com.heytap.browser.tools.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BrowserToolsThreadPool {
    private static final BrowserToolsThreadPool INSTANCE = new BrowserToolsThreadPool();
    /**
     * Two core threads and a maximum of five, with extra threads ending after ten idle seconds.
     * Because the queue is unbounded, tasks beyond the two running ones wait in the queue rather
     * than starting new threads.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 5, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue());

    private BrowserToolsThreadPool() {
    }

    public static BrowserToolsThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        if (runnable != null && isAlive()) {
            this.executor.execute(runnable);
        }
    }

    public boolean isAlive() {
        ThreadPoolExecutor threadPoolExecutor = this.executor;
        return (threadPoolExecutor == null || threadPoolExecutor.isShutdown() || this.executor.isTerminated() || this.executor.isTerminating()) ? false : true;
    }
}
