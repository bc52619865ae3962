/*
 * Function passed to Kotlin lazy delegates, whose type picks the value invoke computes. The value
 * is one of a false flag, a main-thread handler, a cached thread pool, a card config DAO, a cloud
 * entity manager, a service id resolver, or fixed log text. Type 7 sends two change notifications
 * and returns Unit. Because a lazy delegate computes its value once, each object built here is
 * shared by all readers of that delegate.
 */
package com.oplus.ums.card.common.variable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cloud.CloudEntityManager;

import com.garsatia.server.content.discover.XiaobuSubdomainConfigUpdater;
import com.garsatia.server.content.discover.map.MappingUpdater;
import com.garsatia.server.content.discover.utils.QueryCloudSubdomainUtil;
import com.garsatia.server.content.servicecore.core.ServiceGovernInitializer;
import com.garsatia.server.content.servicecore.provider.CloudSettingProvider;
import com.garsatia.server.decision.result.DecisionProvider;
import com.garsatia.server.decision.result.DecisionStoreHelper;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;


import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;
import kotlin.Unit;

public final class CardVariableInitializer implements Function0 {
    /**
     * Values 0 through 11 have their own branch; any other value takes the default.
     */
    public final int type;

    public CardVariableInitializer(int type) {
        this.type = type;
    }

    // Each type selects one lazily computed value; the unused static reads only load the owning class.
    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                {
                    // The shared Boolean.FALSE constant serves as the initial flag value.
                    return Boolean.FALSE;
                }
            case 1:
                return "from subscribeUserLoginChangeObservable";
            case 2:
                // Bound to the main looper, so posted work runs on the main thread whichever
                // thread first reads the value.
                return new Handler(Looper.getMainLooper());
            case 3:
                {
                    // Unbounded pool that reuses idle threads and creates new ones on demand.
                    return Executors.newCachedThreadPool();
                }
            case 4:
                {
                    XiaobuSubdomainConfigUpdater updater = XiaobuSubdomainConfigUpdater.INSTANCE;
                    return "checkCloudUpdate finally unlock";
                }
            case 5:
                {
                    MappingUpdater mappingUpdater = MappingUpdater.INSTANCE;
                    return new com.garsatia.server.repository.util.CardConfigDao();
                }
            case 6:
                {
                    Uri uri = QueryCloudSubdomainUtil.subdomainChangeUri;
                    return "call notifyFluidChange";
                }
            case 7:
                {
                    AtomicBoolean initialized = ServiceGovernInitializer.initialized;
                    // The decision result change is notified before the fluid switch change.
                    DecisionProvider.notifyDecisionResultChangeFromOther();
                    CloudSettingProvider.Companion.notifyFluidSwitchChange();
                    return Unit.INSTANCE;
                }
            case 8:
                return "call notifyHeadsetChange";
            case 9:
                {
                    // Init runs before the instance is returned, so the first reader of this
                    // delegate triggers it.
                    CloudEntityManager.INSTANCE.init();
                    return CloudEntityManager.getInstance();
                }
            case 10:
                {
                    DecisionStoreHelper helper = DecisionStoreHelper.INSTANCE;
                    return "deleteSystemItemsByPkg is reboot, need clean decision.";
                }
            case 11:
                {
                    // Runs the same cloud entity init as type 9 before building the resolver.
                    CloudEntityManager.INSTANCE.init();
                    return new com.garsatia.server.repository.support.ServiceIdResolver();
                }
            default:
                {
                    EventHandleManager.Companion companion = EventHandleManager.Companion;
                    return "normalIntents start";
                }
        }
    }
}
