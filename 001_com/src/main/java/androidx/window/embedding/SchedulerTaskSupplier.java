package androidx.window.embedding;

import com.oplus.ums.card.common.Injector;
import com.oplus.ums.card.common.SystemFeatureUtil;
import com.oplus.ums.card.common.variable.FeatureOption;
import com.oplus.ums.card.middle.quickapp.QuickAppCardProvider;
import com.oplus.ums.card.middle.quickapp.QuickAppUtils;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;
import storage.ApkInfoManager;

/**
 * Selector-based supplier; every case assigns ready and breaks to the shared return.
 */
public final class SchedulerTaskSupplier implements Function0 {
    public final int kind;

    public SchedulerTaskSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        Object ready;
        switch (this.kind) {
            case 1:
                // One worker thread makes all tasks on this scheduler run one at a time in submit
                // order.
                ExecutorService executorService = Executors.newSingleThreadExecutor(new com.oplus.garsatia.ums.cardservice.CardServiceThreadFactory());
                ready = Schedulers.from(executorService);
                break;
            case 2:
                Lazy lazy = FeatureOption.context;
                // Starts true and is cleared only when the device lacks the feature flag, so the
                // flag present means seedling cards are off.
                boolean seedlingCardDisabled = true;
                // Feature lookup uses the injected context; it must be set before this runs.
                if (!SystemFeatureUtil.hasFeature(Injector.INSTANCE.getContext(), SystemFeatureUtil.FeatureType.APP,
                        "oplus.software.launcher_assistantscreen.disable_seedling_card")) {
                    seedlingCardDisabled = false;
                }
                ready = seedlingCardDisabled;
                break;
            case 3:
                // Counter starts at zero on each call.
                ready = new AtomicLong();
                break;
            case 4:
                QuickAppCardProvider quickAppCardProvider = QuickAppUtils.versionProvider;
                // Starts true; whoever holds it clears it.
                ready = new AtomicBoolean(true);
                break;
            case 5:
                ready = "Package changed, but context is null";
                break;
            case 6:
                ready = "request data from cloud start";
                break;
            case 7:
                ready = ApkInfoManager.getInstance();
                break;
            case 8:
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
