package androidx.window.embedding;

import com.oplus.ums.card.configuration.repository.CardConfigStatusHelper;
import com.garsatia.teltavel.calendarui.adapter.SuggestAdapter;
import com.garsatia.server.common.utils.MetisUtil;
import com.garsatia.server.repository.db.SettingDatabase;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardUpdater2;
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.ordermapping.OrderMappingConfig;
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.ordermapping.OrderMappingUpdater;

import java.util.List;

import kotlin.jvm.functions.Function0;

import app.advice.TimeStampHelper;
import cloud.CloudEntityManager;

/**
 * Selector-dispatched supplier: field a picks which branch invoke runs, and any value that no
 * case names runs the default branch.
 */
public final class SuggestTaskSupplier implements Function0 {
    public final int kind;
    @Override
    public final Object invoke() {
        // Each case reads a static field before returning; the read forces that class to
        // initialize first, so removing an apparently unused local can change initialization
        // order.
        switch (this.kind) {
            case 1:
                return "updateHasScannedApk cur: " + CardConfigStatusHelper.hasScannedApk.get();
            case 3:
                return "[rediscoverService] not change";
            case 4:
                return new SuggestAdapter();
            case 5:
                return "isDecoupleMetis: " + MetisUtil.isDecoupleMetis;
            case 7:
                return "unzip error from copy file";
            case 9: {
                // Falls back to 0 when the system pid is not available.
                Integer num = TimeStampHelper.INSTANCE.getCurrentSystemPid();
                // Returns a boxed Integer either way, so callers always see a number and never
                // null.
                return num != null ? num.intValue() : 0;
            }
            case 10:
                return SettingDatabase.Companion.getInstance();
            case 11: {
                BottomCardUpdater2 updater = BottomCardUpdater2.INSTANCE;
                return "checkLocalConfig success out.";
            }
            case 12: {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("[getOrderMapping] the version is ");
                OrderMappingConfig orderMappingConfig = OrderMappingUpdater.config;
                // A missing config yields "null" in the text rather than throwing; for example,
                // "the version is null, size: null".
                Long version = orderMappingConfig != null ? Long.valueOf(orderMappingConfig.getVersion()) : null;
                sb3.append(version);
                sb3.append(", size: ");
                // The config is read a second time, so version and size can come from different
                // objects if it is replaced between the two reads.
                OrderMappingConfig orderMappingConfig2 = OrderMappingUpdater.config;
                List list = orderMappingConfig2 != null ? orderMappingConfig2.getMapping() : null;
                sb3.append(list != null ? (Integer) list.size() : null);
                return sb3.toString();
            }
            default: {
                // The entity manager is prepared before it is handed out.
                CloudEntityManager.INSTANCE.init();
                return CloudEntityManager.INSTANCE.getInstance();
            }
        }
    }

    public SuggestTaskSupplier(int selector) {
        this.kind = selector;
    }
}
