package com.oplus.garsatia.ums.cardservice.repository.request;

import context.AppContextHolder;

import com.oplus.ums.common.storagesize.StorageSizeImpl;
import com.garsatia.server.repository.db.LocalRepositoryDatabase;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import kotlin.jvm.functions.Function0;

/**
 * One Function0 class serving many lazy or log-message callbacks, picked by kind; each kind is a
 * separate callback. Its reads of static fields that exist nowhere (R8's touches that load a class
 * first) are dropped; kinds 2 and 4 (a shelf provider and a cloud setting provider factory that
 * exist nowhere) are not built: nothing creates them.
 */
public final class CardRepoValueSupplier implements Function0 {
    public final int kind;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Several cases read a static field only to force that class to initialize before
        // returning a constant.
        switch (this.kind) {
            case 0:
                return "safeUseCardDisplayDao.";
            case 1: {
                // Each call builds a new StorageSizeImpl, so caching, if any, is up to the lazy
                // holder calling this.
                return new StorageSizeImpl();
            }
            case 3:
                return "SystemUi package changed!";
            case 5:
                return "checkFillRepoConfigInfo success";
            case 6:
                return "clearResults: Success";
            case 7:
                // Returns the database from getInstance with the application context rather than
                // creating one here.
                return LocalRepositoryDatabase.Companion.getInstance(AppContextHolder.Companion.getApplication());
            case 8:
                return "query card config list info null";
            case 9:
                return "[isResultChanged] metisService policyName or createTime or action changed";
            // Any kind not listed, negative values included, falls through to this message.
            default: {
                EventHandleManager.Companion companion = EventHandleManager.Companion;
                return "dealWithMasterSwitch os < 15 delete result";
            }
        }
    }

    public CardRepoValueSupplier(int kind) {
        this.kind = kind;
    }
}
