package androidx.window.embedding;

import android.net.Uri;

import com.garsatia.server.content.discover.discover.switchs.QuerySubdomainImp;
import com.garsatia.server.content.discover.discover.switchs.SwitchProviderHelper;
import com.garsatia.server.content.discover.upkwhitelist.UpkWhiteListConfigUpdater;
import com.garsatia.server.content.servicecore.provider.CloudSettingProvider;
import com.garsatia.server.content.servicecore.utils.SettingManager;
import com.garsatia.server.decision.result.DecisionProvider;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;

/**
 * The int chooses the body to run; values at 14 and above all reach the default message.
 */
public final class h1_2 implements Function0 {
    // Selects which of the merged lambda bodies runs.
    public final int a;

    public h1_2(int i) {
        this.a = i;
    }

    @Override
    public final Object invoke() {
        switch (this.a) {
            case 0:
                return SafeActivityEmbeddingComponentProvider.O();
            case 1:
                return "not support getOperationInfo in domestic";
            case 2:
                return "onDataChanged: isLauncherSupportLaunchCard";
            case 3:
                return text.StringFormatter.format("set testBaseUrl:", com.oplus.ums.card.middle.env.EnvConfigManager.testBaseUrl);
            case 4:
                return new com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarReminderProcessor();
            case 5:
                {
                    float[] fArr = html.StyleDeclarationHolder.scales;
                    // Matches "background" or "background-color" and captures the value, which can
                    // be empty.
                    return Pattern.compile("(?:\\s+|\\A)background(?:-color)?\\s*:\\s*(\\S*)\\b");
                }
            case 6:
                {
                    AtomicLong lastQueryTime = SwitchProviderHelper.lastQueryTime;
                    // Each call builds a new query object; the timestamp read before it is not
                    // used.
                    return new QuerySubdomainImp();
                }
            case 7:
                {
                    UpkWhiteListConfigUpdater updater = UpkWhiteListConfigUpdater.INSTANCE;
                    return "save cloud config to sp";
                }
            case 8:
                return CloudSettingProvider.autoRevertErrorMessage();
            case 9:
                {
                    Uri contentUri = SettingManager.contentUri;
                    return "os version less than 15";
                }
            case 10:
                return DecisionProvider.rebootFilterErrorMessage();
            case 11:
                return "resetMetisIntentCache...";
            case 12:
                {
                    EventHandleManager.Companion companion = EventHandleManager.Companion;
                    return "dealWithServiceClickOrShow: Inserting feedback data for remaining entries.";
                }
            default:
                {
                    Lazy<dpconfig.GlobalDpConfigManager> managerLazy = dpconfig.GlobalDpConfigManager.instanceLazy;
                    return "initGlobalDPConfig finished";
                }
        }
    }
}
