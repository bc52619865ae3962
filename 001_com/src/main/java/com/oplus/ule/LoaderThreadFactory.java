/*
 * Creates unstarted threads named with a fixed prefix plus a counter, so the first gets suffix 0,
 * the next 1, and so on.
 */
package com.oplus.ule;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

public final class LoaderThreadFactory implements ThreadFactory {
    public int threadCount;

    @Override
    public Thread newThread(@NonNull Runnable r) {
        Thread thread = new Thread(r);
        thread.setName("ule-service-loader-" + (threadCount++));
        return thread;
    }
}
