package androidx.window.embedding;

import android.net.Uri;

import com.oplus.ums.card.common.CommonUtils;
import com.garsatia.server.content.discover.upkwhitelist.UpkWhiteListConfigUpdater;
import com.garsatia.server.content.servicecore.utils.SettingManager;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import kotlin.jvm.functions.Function0;

/**
 * The int chooses the body to run; values at 7 and above all reach the default message.
 */
public final class LauncherTaskSupplier implements Function0 {
    // Selects which of the merged lambda bodies runs.
    public final int kind;

    public LauncherTaskSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                return "onCardConfigSubscribe transform list over";
            case 2:
                {
                    // Looks up the long value for the launcher package by its fixed name; nothing
                    // is cached here.
                    return CommonUtils.getPackageLong("com.android.launcher");
                }
            case 3:
                return "sendDataCompat, do nothing over 14.";
            case 4:
                {
                    UpkWhiteListConfigUpdater updater = UpkWhiteListConfigUpdater.INSTANCE;
                    return "checkCloudUpdate finally unlock";
                }
            case 5:
                {
                    // This read is only for class initialisation, and the URI is not used.
                    Uri contentUri = SettingManager.subdomainInfoUri;
                    return "query from metis start.";
                }
            case 6:
                return "start asyncTask get habit.";
            default:
                {
                    EventHandleManager.Companion companion = EventHandleManager.Companion;
                    return "[dealWithUserEvent] do updatePriorityScore";
                }
        }
    }
}
