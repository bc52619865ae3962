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
    public final int type;

    public ServiceFactory(int type) {
        this.type = type;
    }

    /**
     * Fixed pool of 2 threads; further tasks wait in the pool's queue.
     */
    private final Object type0() {
        return Executors.newFixedThreadPool(2, new NamedThreadFactory2("UMSFixedExecutor"));
    }

    private final Object type1() {
        return new TeltaVelAdapter();
    }

    private final Object type2() {
        return ApkInfoManager.getInstance();
    }

    private final Object type4() {
        return new CopyOnWriteArrayList<>();
    }

    private final Object type5() {
        return LocalRepositoryDatabase.Companion.getInstance(AppContextHolder.Companion.getApplication());
    }

    private final Object type6() {
        return "Bottom24M4Updater checkAssetUpdate start.";
    }

    private final Object type7() {
        return "checkLocalConfig in...";
    }

    private final Object type8() {
        return "[needUpdateGuaranteedServices] is false";
    }

    private final Object type9() {
        return "clearNeedRemoveSceneIntents ...";
    }

    private final Object type10() {
        return "onMasterSwitchStatusChange but isSupportM4BottomCard return";
    }

    /**
     * Any type outside 0 to 9, including negative values, falls through to type10.
     */
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.type) {
            case 0: return type0();
            case 1: return type1();
            case 2: return type2();
            case 4: return type4();
            case 5: return type5();
            case 6: return type6();
            case 7: return type7();
            case 8: return type8();
            case 9: return type9();
            default: return type10();
        }
    }
}
