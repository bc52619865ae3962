package androidx.window.embedding;

import apkinfo.ApkInfoManager;
import context.AppContextHolder;
import com.oplus.ums.card.common.Injector;
import com.oplus.ums.card.common.SystemFeatureUtil;
import com.oplus.ums.card.common.variable.FeatureOption;
import com.oplus.ums.card.configuration.repository.CardConfigLogger;
import com.oplus.ums.card.middle.quickapp.QuickAppCardProvider;
import com.oplus.ums.card.middle.quickapp.QuickAppUtils;
import com.garsatia.server.common.utils.PackageInfoCache;
import com.garsatia.server.content.servicecore.provider.APKServerProvider;
import com.garsatia.server.content.servicedeploy.internal.CleanupTask;
import com.garsatia.server.repository.util.OcsCacheHelper;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager;

import io.reactivex.internal.schedulers.ExecutorScheduler;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;
import schedulercore.SchedulerSource;
import schedulers.SchedulerProvider;

/**
 * Selector-based supplier; every case assigns ready and breaks to the shared return.
 */
public final class w_2 implements Function0 {
    public final int a;

    public w_2(int i) {
        a = i;
    }

    @Override
    public final Object invoke() {
        Object ready;
        switch (this.a) {
            case 0:
                return SafeActivityEmbeddingComponentProvider.K();
            case 1:
                // One worker thread makes all tasks on this scheduler run one at a time in submit
                // order.
                ExecutorService executorService = Executors.newSingleThreadExecutor(new com.oplus.garsatia.ums.cardservice.CardServiceThreadFactory());
                SchedulerSource schedulerSource = SchedulerProvider.instance;
                ExecutorScheduler extracted = new ExecutorScheduler(executorService);
                ready = extracted;
                break;
            case 2:
                Lazy lazy = FeatureOption.context;
                // Starts true and is cleared only when the device lacks the feature flag, so the
                // flag present means seedling cards are off.
                boolean seedlingCardDisabled = true;
                // Feature lookup uses the injected context; it must be set before this runs.
                if (!SystemFeatureUtil.hasFeature(Injector.instance.getContext(), SystemFeatureUtil.FeatureType.APP,
                        "oplus.software.launcher_assistantscreen.disable_seedling_card")) {
                    int base = com.oplus.ums.card.common.VersionUtils2.BASE;
                    seedlingCardDisabled = false;
                }
                ready = seedlingCardDisabled;
                break;
            case 3:
                CardConfigLogger cardConfigLogger = CardConfigLogger.instance;
                // Counter starts at zero on each call.
                AtomicLong atomicLong = new AtomicLong();
                ready = atomicLong;
                break;
            case 4:
                QuickAppCardProvider quickAppCardProvider = QuickAppUtils.versionProvider;
                // Starts true; whoever holds it clears it.
                AtomicBoolean atomicBoolean = new AtomicBoolean(true);
                ready = atomicBoolean;
                break;
            case 5:
                Lazy lazy2 = PackageInfoCache.lazyHolder;
                String info_str = "Package changed, but context is null";
                ready = info_str;
                break;
            case 6:
                ready = APKServerProvider.cloudRequestStartMessage();
                break;
            case 7:
                Lazy lazy3 = CleanupTask.repository;
                // Result of init is returned as is, without a later info read.
                Object ready_object2 = ApkInfoManager.instance.init(AppContextHolder.instance.getContext());
                ready = ready_object2;
                break;
            case 8:
                ConcurrentHashMap concurrentHashMap = OcsCacheHelper.cache;
                ready = "try check auth pkg again";
                break;
            case 9:
                BottomCardManager bottomCardManager = BottomCardManager.INSTANCE;
                ready = "init handler end!";
                break;
            case 10:
                // Returns the literal text, not an object.
                ready = "instance";
                break;
            default:
                ready = "findSceneIntent lastSceneIntentList isNullOrEmpty return";
                break;
        }
        return ready;
    }
}
