/*
 * Names every thread it makes CardCreatorRepository; priority and daemon status are left as
 * inherited from the thread that calls newThread.
 */
package com.oplus.garsatia.ums.cardservice.repository;

import java.util.concurrent.ThreadFactory;

public final class CardCreatorThreadFactory implements ThreadFactory {
    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "CardCreatorRepository");
    }
}
