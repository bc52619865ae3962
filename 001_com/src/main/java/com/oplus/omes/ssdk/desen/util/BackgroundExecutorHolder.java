/*
 * Lazily creates one shared holder whose single-thread executor runs submitted tasks one at a
 * time, in submission order.
 */
package com.oplus.omes.ssdk.desen.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundExecutorHolder {

    public static volatile BackgroundExecutorHolder instance;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static BackgroundExecutorHolder getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutorHolder.class) {
                // Rechecked under the lock so that two threads which both saw null don't build two
                // holders and two executors.
                if (instance == null) {
                    instance = new BackgroundExecutorHolder();
                }
            }
        }
        return instance;
    }

}
