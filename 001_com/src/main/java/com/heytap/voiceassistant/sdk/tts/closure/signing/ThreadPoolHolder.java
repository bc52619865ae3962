/*
 * Builds one shared executor when the class is first loaded and exposes it through a static field,
 * so every caller submits to the same pool: 5 core threads, at most 10, extra idle threads ending
 * after 10 seconds, and threads named only by a counting number.
 */
package com.heytap.voiceassistant.sdk.tts.closure.signing;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolHolder {

    public static final ExecutorService executor;

    static {
        final int corePoolSize = 5;
        final int maximumPoolSize = 10;
        final int keepAliveTime = 10;
        final TimeUnit unit = TimeUnit.SECONDS;
        // With the queue capped at 10, tasks arriving while 5 threads are busy wait here first;
        // threads 6 to 10 start only once the queue is full, and a task arriving with 10 running
        // and 10 queued is rejected.
        final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
        final ThreadFactory threadFactory = new ThreadFactory() {

            public final AtomicInteger mThreadNum = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, new StringBuilder("")
                        .append(mThreadNum.getAndIncrement())
                        .toString());
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            }
        };

        // Tasks beyond the queue capacity are silently dropped
        RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
        executor = new ThreadPoolExecutor(corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                unit,
                workQueue,
                threadFactory,
                handler);

    }
}
