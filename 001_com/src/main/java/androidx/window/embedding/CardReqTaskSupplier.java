package androidx.window.embedding;

import android.os.HandlerThread;
import android.view.animation.PathInterpolator;

import cloud.CloudEntityManager;
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog;
import com.oplus.ums.card.common.observer.AccessControlObserver;
import com.oplus.ums.card.common.observer.AccessControlUtils;
import com.garsatia.server.content.discover.privilege.PrivilegeConfigUpdater;
import com.garsatia.server.decision.dot.DotDefaults;
import com.garsatia.server.repository.support.SeedlingInfoLookup;
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.NegativeFeedbackConfigUpdater;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;

/**
 * Selector-based supplier; cases that break share the final return, the rest return directly.
 */
public final class CardReqTaskSupplier implements Function0 {
    public final int kind;

    public CardReqTaskSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        Object ready;
        switch (this.kind) {
            case 1:
                // Thread is started before it is returned, so callers can build a Handler on its
                // looper at once.
                HandlerThread handlerThread = new HandlerThread("CardReqServiceProxy");
                DebugLog.info("CardReqServiceProxy", "handlerThread start");
                handlerThread.start();
                return handlerThread;
            case 2:
                int defaultFlag = AccessControlObserver.DEFAULT_FLAG;
                boolean isTypeHideEnabled = AccessControlUtils.isTypeHideEnabled();
                // Seeds the flag with the hide setting as read now; later changes must be written
                // into it by others.
                ready = new AtomicBoolean(isTypeHideEnabled);
                break;
            case 3:
                // Month-day pattern with Chinese unit characters, formatted in the device's
                // default locale.
                Lazy lazy2 = com.oplus.ums.card.middle.utils.TimeUtils.yearMonthParser;
                return new com.oplus.ums.card.middle.utils.LazyDateParser("MM月dd日 HH:mm", Locale.getDefault());
            case 4:
                // Cubic curve with control points (0.2, 0) and (0.3, 1).
                return new PathInterpolator(0.2f, 0.0f, 0.3f, 1.0f);
            case 5:
                return "getPackageInfo real from pm";
            case 6:
                PrivilegeConfigUpdater privilegeConfigUpdater = PrivilegeConfigUpdater.INSTANCE;
                return "checkLocalConfig in...";
            case 7:
                return "obtainDomain, os version less than 15";
            case 8:
                DotDefaults defaults = DotDefaults.instance;
                // Cloud entities are initialized before the lookup is built so it can use them.
                CloudEntityManager.init();
                ready = new SeedlingInfoLookup();
                break;
            default:
                NegativeFeedbackConfigUpdater negativeFeedbackConfigUpdater = NegativeFeedbackConfigUpdater.INSTANCE;
                return "checkLocalConfig finally unlock";
        }
        return ready;
    }
}
