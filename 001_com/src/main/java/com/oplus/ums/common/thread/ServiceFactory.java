/*
 * Kotlin Function0 whose invoke result is chosen by an int code fixed at construction. The result
 * is an executor, an adapter, a shared manager or database, a list, or a fixed log message string.
 * The code is its only state, so one instance can be invoked any number of times.
 */
package com.oplus.ums.common.thread;

import teltavel.view.TeltaVelAdapter;

import context.AppContextHolder;

import storage.ApkInfoManager;

import app.dispatch.NamedThreadFactory2;
import com.garsatia.server.repository.db.LocalRepositoryDatabase;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;

/**
 * The type passed to the constructor selects what invoke builds or returns. A new object is
 * created on every call, except for the APK info manager and the database, which come from getInstance.
 */
public final class ServiceFactory implements Function0 {
    /**
     * Selects the branch taken in invoke; it is final, so it never changes after construction.
     */
    public final int type;

    public ServiceFactory(int type) {
        this.type = type;
    }

    private final Object newFixedExecutor() {
        // Each call creates a new two-thread pool named through NamedThreadFactory2; nothing here
        // keeps or shuts it down.
        return Executors.newFixedThreadPool(2, new NamedThreadFactory2("UMSFixedExecutor"));
    }

    private final Object newTeltaVelAdapter() {
        return new TeltaVelAdapter();
    }

    private final Object apkInfoManager() {
        return ApkInfoManager.getInstance();
    }

    private final Object newCopyOnWriteList() {
        return new CopyOnWriteArrayList<>();
    }

    private final Object localRepositoryDatabase() {
        // Passes the application held by AppContextHolder to the database's getInstance.
        return LocalRepositoryDatabase.Companion.getInstance(AppContextHolder.Companion.getApplication());
    }

    private final Object bottomAssetCheckLog() {
        // Types 6 to 9 and the default branch return constant message strings rather than objects.
        return "Bottom24M4Updater checkAssetUpdate start.";
    }

    private final Object checkLocalConfigLog() {
        return "checkLocalConfig in...";
    }

    private final Object guaranteedServicesLog() {
        return "[needUpdateGuaranteedServices] is false";
    }

    private final Object clearSceneIntentsLog() {
        return "clearNeedRemoveSceneIntents ...";
    }

    private final Object masterSwitchLog() {
        return "onMasterSwitchStatusChange but isSupportM4BottomCard return";
    }

    /**
     * Any type outside 0 to 9, including negative values, falls through to masterSwitchLog.
     */
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Example: new ServiceFactory(4).invoke() returns a fresh, empty CopyOnWriteArrayList on
        // every call.
        switch (this.type) {
            case 0: return newFixedExecutor();
            case 1: return newTeltaVelAdapter();
            case 2: return apkInfoManager();
            // Type 3 has no case, so it also reaches default and yields the master-switch message.
            case 4: return newCopyOnWriteList();
            case 5: return localRepositoryDatabase();
            case 6: return bottomAssetCheckLog();
            case 7: return checkLocalConfigLog();
            case 8: return guaranteedServicesLog();
            case 9: return clearSceneIntentsLog();
            default: return masterSwitchLog();
        }
    }
}
