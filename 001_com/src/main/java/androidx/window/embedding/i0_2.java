package androidx.window.embedding;

import android.net.Uri;

import com.oplus.ums.card.configuration.repository.CardConfigStatusHelper;
import com.oplus.ums.card.configuration.repository.adapter.SuperChannelAdapter;
import com.garsatia.teltavel.calendarui.adapter.SuggestContentAdapter;
import com.garsatia.teltavel.calendarui.panel.SuggestContentFragment;
import com.garsatia.server.common.utils.MetisUtil;
import com.garsatia.server.content.servicecore.utils.LanguageConfig;
import com.garsatia.server.decision.result.DecisionProvider;
import com.garsatia.server.repository.db.SettingDatabase;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardUpdater2;
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.ordermapping.OrderMappingConfig;
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.ordermapping.OrderMappingUpdater;
import com.garsatia.server.setting.backup.utils.SubdomainMoveUtil;

import java.util.List;

import kotlin.jvm.functions.Function0;

import app.advice.TimeStampHelper;
import repo.CloudEntityManager;
import text.TextJoiner;

/**
 * Selector-dispatched supplier: field a picks which branch invoke runs, and any value outside
 * 0..12 runs the default branch.
 */
public final class i0_2 implements Function0 {
    public final int a;
    @Override
    public final Object invoke() {
        // Each case reads a static field before returning; the read forces that class to
        // initialize first, so removing an apparently unused local can change initialization
        // order.
        switch (a) {
            case 0:
                return SafeActivityEmbeddingComponentProvider.D();
            case 1:
                return androidx.media3.exoplayer.b1_2.a("updateHasScannedApk cur: ",
                        CardConfigStatusHelper.hasScannedApk.get());
            case 2: {
                // Reading INSTANCE initializes SuperChannelAdapter before currentChannelConfig is
                // called.
                SuperChannelAdapter adapter = SuperChannelAdapter.INSTANCE;
                return "onCloudConfigChanged, no change: " + SuperChannelAdapter.currentChannelConfig();
            }
            case 3:
                return "[rediscoverService] not change";
            case 4: {
                // The local is never used; the read only forces SuggestContentFragment to
                // initialize before the adapter is built.
                int position = SuggestContentFragment.defaultPosition;
                return new SuggestContentAdapter();
            }
            case 5:
                return androidx.media3.exoplayer.b1_2.a("isDecoupleMetis: ", MetisUtil.isDecoupleMetis);
            case 6:
                return TextJoiner.join("call register lang:", LanguageConfig.language);
            case 7:
                return "unzip error from copy file";
            case 8:
                return DecisionProvider.sendCacheIntentsMessage();
            case 9: {
                // Falls back to 0 when the system pid is not available.
                Integer num = TimeStampHelper.querySystemPid();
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
                // Touching MOVE_URI initializes SubdomainMoveUtil before the entity manager is
                // prepared; prepare must run before create.
                Uri uri = SubdomainMoveUtil.MOVE_URI;
                CloudEntityManager.INSTANCE.init();
                return CloudEntityManager.create();
            }
        }
    }

    public i0_2(int selector) {
        this.a = selector;
    }
}
