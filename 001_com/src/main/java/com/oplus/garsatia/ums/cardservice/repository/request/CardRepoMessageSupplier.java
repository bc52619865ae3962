/*
 * Returns one of several values chosen by the kind fixed at construction: some kinds give constant
 * log strings, while others build or fetch an object each time invoke runs.
 */
package com.oplus.garsatia.ums.cardservice.repository.request;

import com.heytap.addon.os.OplusBuild;
import com.oplus.ums.groupcard.defaultservice.activity.DefaultCardGroupState;
import com.garsatia.server.card.support.shelf.config.ShelfCardConfigUpdater;
import com.garsatia.server.decision.result.DecisionStoreHelper;
import com.garsatia.server.decision.updater.SupportedMultiInstanceUpdater;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import app.hostless.HostLessCardConfigUpdater;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

/**
 * Like CardRepoValueSupplier: kind picks which lazy value or log message invoke returns. Its reads of
 * static fields that exist nowhere (R8's touches that load a class first) are dropped.
 */
public final class CardRepoMessageSupplier implements Function0 {
    /**
     * Set once in the constructor and never changed, so one instance always takes the same branch.
     */
    public final int kind;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kinds 0 to 11 have their own branch; any other value, negative included, falls to the
        // default, so kind 12 or -1 returns the master switch text.
        switch (this.kind) {
            case 0:
                return "safeUseCardDisplayDao, db is corrupt, need reset.";
            case 1:
                return "subscribeCardConfigChange error:$ it";
            case 2:
                // Read anew on every invoke, not cached here.
                return OplusBuild.getOplusOSVERSION();
            case 3:
                return "register login state receiver";
            case 4:
                // A new state object per invoke, so two calls give two distinct instances, unlike
                // kind 5, which returns the shared INSTANCE.
                return new DefaultCardGroupState();
            case 5:
                return ShelfCardConfigUpdater.INSTANCE;
            case 6:
                return "changed";
            case 7:
                return "resolvePackageName";
            case 8: {
                DecisionStoreHelper helper = DecisionStoreHelper.INSTANCE;
                return new ArrayList<>();
            }
            case 9: {
                SupportedMultiInstanceUpdater updater = SupportedMultiInstanceUpdater.INSTANCE;
                // Passing false makes the new Mutex start unlocked; each invoke returns a separate
                // Mutex, so callers share a lock only by keeping one result.
                return kotlinx.coroutines.sync.MutexKt.Mutex(false);
            }
            case 10: {
                HostLessCardConfigUpdater updater = HostLessCardConfigUpdater.INSTANCE;
                return "onFileUpdated success out.";
            }
            case 11:
                return "[isResultChanged] has GuaranteedServices createTime is old";
            default: {
                EventHandleManager.Companion companion = EventHandleManager.Companion;
                return "dealWithMasterSwitch os >= 15 notifyResultChanged";
            }
        }
    }

    public CardRepoMessageSupplier(int kind) {
        this.kind = kind;
    }
}
