package androidx.window.embedding;

import com.garsatia.server.decision.dot.DotDefaults;
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfigUpdater;

import java.util.Locale;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;

/**
 * Selector-based supplier; selectors above 9 reach the default branch.
 */
public final class MediatorTaskSupplier implements Function0 {
    public final int kind;

    public MediatorTaskSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                // Touches the messenger holder first; a new mediator is built on every call.
                return new com.oplus.pantanal.ums.cardservice.repository.request.CardReqServiceMediator();
            case 2:
                return "deleteAndInsertInTransaction";
            case 3:
                // Millisecond pattern without zone, in the device's default locale.
                Lazy lazy2 = com.oplus.ums.card.middle.utils.TimeUtils.yearMonthParser;
                return new com.oplus.ums.card.middle.utils.LazyDateParser("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            case 4:
                return new app.layout.AnimInterpolator();
            case 5:
                return "getApplicationInfo real from pm";
            case 6:
                return "start read local config";
            case 7:
                return "onAvailable";
            case 8:
                DotDefaults defaults = DotDefaults.instance;
                // Init must run before getInfo so the info is read with the application context in
                // place.
                return storage.ApkInfoManager.getInstance();
            case 9:
                return "[isSceneResultChanged] serviceId  changed";
            default:
                StrategyConfigUpdater config_updater = StrategyConfigUpdater.INSTANCE;
                return "checkLocalConfig in...";
        }
    }
}
