/*
 * Function passed to Kotlin lazy delegates, where the type fixed at construction picks the value
 * invoke builds. Some types create an executor or a mutex, one runs decision-store setup, and most
 * return fixed log text. Type 10 formats the current hostless card config. Because a lazy delegate
 * runs invoke only once, each resource created here is shared by every reader of that delegate.
 */
package com.oplus.ums.card.common.thread;

import com.oplus.ums.common.thread.ThreadPools;
import com.garsatia.server.content.servicecore.core.ServiceGovernInitializer;
import com.garsatia.server.decision.dot.DotDefaults;
import com.garsatia.server.decision.result.DecisionStoreHelper;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager;
import com.garsatia.server.servicedecision.decisionmanager.config.hostlesscards.HostLessCardConfig;
import com.garsatia.server.servicedecision.decisionmanager.config.hostlesscards.HostLessCardInfo;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;
import com.garsatia.server.servicedecision.userbehavior.breeno.BreenoSwitchSettingObserver;

import app.hostless.HostLessCardConfigUpdater;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class LazyCardInit implements Function0 {
    /**
     * Set by the caller. Values 0 to 12 have their own branch except 5, which takes the default
     * like any other value.
     */
    public final int type;

    public LazyCardInit(int type) {
        this.type = type;
    }

    // Each type selects one lazily computed value; the unused static reads only load the owning class.
    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                // Creates a new executor on each call; its threads come from CardThreadFactory, so
                // tasks run one at a time.
                return Executors.newSingleThreadExecutor(new CardThreadFactory());
            case 1:
                // The false argument creates the mutex unlocked.
                return kotlinx.coroutines.sync.MutexKt.Mutex(false);
            case 2:
                return "from subscribeUserLoginChangeObservable";
            case 3:
                return ThreadPools.INSTANCE.createSingleThreadExecutor();
            case 4:
                {
                    AtomicBoolean initialized = ServiceGovernInitializer.initialized;
                    // Returns Unit, so this branch runs only for the store setup it performs.
                    DecisionStoreHelper.initialize();
                    return Unit.INSTANCE;
                }
            case 6:
                return "checkServiceIdLegal  isPreview";
            case 7:
                {
                    DotDefaults dotDefaults = DotDefaults.INSTANCE;
                    return "[parseExtrasInfo] extras not contains feedback info";
                }
            case 8:
                return "[getFilterService] detect old update service, toFilterNewService: 536878801";
            case 9:
                {
                    BottomCardManager bottomCardManager = BottomCardManager.INSTANCE;
                    return "[generateAllGuaranteedList] start find seedling...";
                }
            case 10:
                {
                    HostLessCardConfig configCurrentConfig = HostLessCardConfigUpdater.currentConfig;
                    ArrayList destination = null;
                    // The version is null when no config is loaded, and it prints as null in the
                    // message.
                    Long lValueOf = configCurrentConfig != null ? Long.valueOf(configCurrentConfig.getVersion()) : null;
                    HostLessCardConfig configCurrentConfig2 = HostLessCardConfigUpdater.currentConfig;
                    if (configCurrentConfig2 != null) {
                        Iterable hostLessCardListForLog = configCurrentConfig2.getHostLessCardList();
                        if (hostLessCardListForLog != null) {
                            // The list's size is used as capacity when the cards form a
                            // collection; otherwise the capacity is 10.
                            destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(hostLessCardListForLog, 10));
                            for (HostLessCardInfo item : (Iterable<HostLessCardInfo>) hostLessCardListForLog) {
                                destination.add(item.getServiceId());
                            }
                        }
                    }
                    // For example, version 7 with cards whose service ids are a and b gives
                    // version:7, hostCardList:[a, b]. With no config, both parts read null.
                    return "updateHostLessCardConfig mHostLessCardConfig version:" + lValueOf + ", hostCardList:" + destination;
                }
            case 11:
                {
                    EventHandleManager.Companion companion = EventHandleManager.Companion;
                    return "dealWithForceResend";
                }
            case 12:
                return "onForceResend";
            default:
                {
                    BreenoSwitchSettingObserver.Companion companion = BreenoSwitchSettingObserver.Companion;
                    return "subscribeMasterSwitch";
                }
        }
    }
}
