package androidx.window.embedding;

import cloud.CloudEntityManager;
import com.garsatia.server.common.utils.PreviewUtils;
import com.garsatia.server.decision.dot.DotDefaults;
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.NegativeFeedbackConfigUpdater;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;

/**
 * Selector-based supplier; cases that break share the final return.
 */
public final class PreviewTaskSupplier implements Function0 {
    public final int kind;

    public PreviewTaskSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        Object ready;
        switch (this.kind) {
            case 1:
                // Hour and minute only, in the device's default locale.
                Lazy lazy = com.oplus.ums.card.middle.utils.TimeUtils.yearMonthParser;
                return new com.oplus.ums.card.middle.utils.LazyDateParser("HH:mm", Locale.getDefault());
            case 2:
                // A fresh empty list on every call, so callers never share it.
                return new ArrayList();
            case 3:
                return new PreviewUtils();
            case 4:
                return "call queryBrandInfo()";
            case 5:
                DotDefaults defaults = DotDefaults.instance;
                // init must precede getInstance; the entity is only read after initialization.
                CloudEntityManager.init();
                ready = CloudEntityManager.getInstance();
                break;
            case 6:
                return "already initialized";
            default:
                NegativeFeedbackConfigUpdater negativeFeedbackConfigUpdater = NegativeFeedbackConfigUpdater.INSTANCE;
                return "checkLocalConfig finally unlock";
        }
        return ready;
    }
}
