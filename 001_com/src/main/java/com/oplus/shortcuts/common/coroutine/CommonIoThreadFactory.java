/*
 * Creates threads that are each named "CommonIO" and marked daemon, so an idle worker never keeps
 * the process alive.
 */
package com.oplus.shortcuts.common.coroutine;

import java.util.concurrent.ThreadFactory;

public final class CommonIoThreadFactory implements ThreadFactory {
    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "CommonIO");
        thread.setDaemon(true);
        return thread;
    }
}
