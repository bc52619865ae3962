/*
 * Thread factory that gives every new thread the name "GlobalStrategy", so threads from its pool
 * cannot be told apart by name.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.strategy;

import java.util.concurrent.ThreadFactory;

public final class GlobalStrategyThreadFactory implements ThreadFactory {
    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "GlobalStrategy");
    }
}
