package androidx.window.embedding;

import com.garsatia.server.content.servicecore.utils.PreviewManager;
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.NegativeFeedbackConfigUpdater;
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfigUpdater;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;

/**
 * Selector-based supplier; a selector that no case names reaches the default branch.
 */
public final class FormatTaskSupplier implements Function0 {
    public final int kind;

    public FormatTaskSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                return kotlin.collections.MapsKt.emptyMap();
            case 2:
                // Compact date with no separators, e.g. 20240131 style, using Locale.CHINESE.
                Lazy lazy = com.oplus.ums.card.middle.utils.TimeUtils.yearMonthParser;
                return new com.oplus.ums.card.middle.utils.LazyDateParser("yyyyMMdd", Locale.CHINESE);
            case 3:
                // At most two decimals, trailing zeros dropped: 2.345 gives "2.35", 2.5 gives
                // "2.5".
                DecimalFormat instance = new DecimalFormat("#.##");
                // HALF_UP makes ties round away from zero instead of the default half-even, so
                // 0.125 gives "0.13".
                instance.setRoundingMode(RoundingMode.HALF_UP);
                return instance;
            case 4:
                return PreviewManager.getInstance();
            case 8:
                NegativeFeedbackConfigUpdater negativeFeedbackConfigUpdater = NegativeFeedbackConfigUpdater.INSTANCE;
                return "checkSPConfig: finally unlock";
            case 9:
                return "[isSceneResultChanged] metisService serviceId or order changed";
            default:
                StrategyConfigUpdater config_updater = StrategyConfigUpdater.INSTANCE;
                return "checkCloudUpdate finally unlock";
        }
    }
}
