/*
 * Creates threads that run the given task under the fixed name "pcs_convert", so every thread it
 * makes shares that one name.
 */
package com.garsatia.fundation.internal.thread;

import java.util.concurrent.ThreadFactory;

public final class PcsConvertThreadFactory implements ThreadFactory {
    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "pcs_convert");
    }
}
