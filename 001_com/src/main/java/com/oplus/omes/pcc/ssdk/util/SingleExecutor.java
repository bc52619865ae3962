/*
 * A lazily created, process-wide holder of one single-thread executor, so tasks submitted to it
 * run one at a time in submission order.
 */
package com.oplus.omes.pcc.ssdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SingleExecutor {

    public volatile static SingleExecutor instance;

    public final ExecutorService executor;

    public SingleExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Double-checked locking on a volatile field creates the instance once across threads.
     */
    public static SingleExecutor getInstance() {
        if (instance == null) {
            synchronized (SingleExecutor.class) {
                if (instance == null) {
                    instance = new SingleExecutor();
                }
            }
        }
        return instance;
    }
}
