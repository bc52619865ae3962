package androidx.window.embedding;

import com.garsatia.server.content.discover.discover.switchs.QuerySubdomainImp;
import com.garsatia.server.content.discover.upkwhitelist.UpkWhiteListConfigUpdater;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import java.util.regex.Pattern;

import kotlin.jvm.functions.Function0;

/**
 * The int chooses the body to run; a value that no case names reaches the default message.
 */
public final class SubdomainTaskSupplier implements Function0 {
    // Selects which of the merged lambda bodies runs.
    public final int kind;

    public SubdomainTaskSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                return "not support getOperationInfo in domestic";
            case 2:
                return "onDataChanged: isLauncherSupportLaunchCard";
            case 3:
                return text.StringFormatter.format("set testBaseUrl:", com.oplus.ums.card.middle.env.EnvConfigManager.INSTANCE.getTestBaseUrl());
            case 5:
                // Matches "background" or "background-color" and captures the value, which can
                // be empty.
                return Pattern.compile("(?:\\s+|\\A)background(?:-color)?\\s*:\\s*(\\S*)\\b");
            case 6:
                // Each call builds a new query object.
                return new QuerySubdomainImp();
            case 7:
                {
                    UpkWhiteListConfigUpdater updater = UpkWhiteListConfigUpdater.INSTANCE;
                    return "save cloud config to sp";
                }
            case 9:
                return "os version less than 15";
            case 11:
                return "resetMetisIntentCache...";
            case 12:
                {
                    EventHandleManager.Companion companion = EventHandleManager.Companion;
                    return "dealWithServiceClickOrShow: Inserting feedback data for remaining entries.";
                }
            default:
                return "initGlobalDPConfig finished";
        }
    }
}
