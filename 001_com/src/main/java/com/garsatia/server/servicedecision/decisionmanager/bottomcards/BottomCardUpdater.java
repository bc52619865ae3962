/*
 * Reloads the bottom-card config from the app's assets and installs it through
 * BottomCardUpdater2.updateConfig. It holds the write lock of the shared cardConfigLock for the
 * whole load and update, so readers of that lock wait until the new config is in place.
 */
package com.garsatia.server.servicedecision.decisionmanager.bottomcards;

import androidx.window.embedding.SuggestTaskSupplier;

import com.oplus.ums.common.logger.LogUtils2;
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.LogMessageSupplier;
import com.garsatia.server.servicedecision.decisionmanager.bean.CloudIntentConfig;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import context.AppContextHolder;

public final class BottomCardUpdater implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        LogUtils2.logLazy("BottomCardUpdater", () -> "checkLocalConfig in...");
        ReentrantReadWriteLock cardConfigLock = BottomCardUpdater2.cardConfigLock;
        // The lock is taken outside the try block. Each exit path below unlocks it exactly once.
        cardConfigLock.writeLock().lock();
        Object result;
        try {
            // A missing config comes back as null: the version is then logged as null, and null is
            // still passed to updateConfig.
            CloudIntentConfig cloudIntentConfig = BottomCardReader.loadAssetsConfig(AppContextHolder.instance.getApplication());
            Long version = cloudIntentConfig != null ? Long.valueOf(cloudIntentConfig.getVersion()) : null;
            LogUtils2.logLazy("BottomCardUpdater", new LocalConfigVersionLogSupplier(0, version));
            BottomCardUpdater2.updateConfig(cloudIntentConfig);
            result = Unit.INSTANCE;
        } catch (Throwable throwable) {
            result = ResultKt.createFailure(throwable);
        }
        // Success path: unlock first, then log.
        if (!(result instanceof Result.Failure)) {
            cardConfigLock.writeLock().unlock();
            LogUtils2.logLazy("BottomCardUpdater", new SuggestTaskSupplier(11));
        }
        if (result instanceof Result.Failure) {
            Throwable error = ((Result.Failure) result).exception;
            // Failure path: release the lock first, then log the caught error.
            cardConfigLock.writeLock().unlock();
            LogUtils2.logLazy("BottomCardUpdater", new LogMessageSupplier(error, 6));
        }
    }
}
