// Stand-in for the cloud-config SDK's task thread factory, which can't be had: it makes the named worker
// threads of the executor that it is handed to (the card service's single-thread scheduler).
package com.heytap.nearx.tangramconfig.datasource.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskThreadFactory implements ThreadFactory {
    private final int kind;
    private final AtomicInteger count = new AtomicInteger();

    public TaskThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "CloudTask-" + kind + "-" + count.incrementAndGet());
    }
}
