package androidx.window.embedding;

import com.oplus.ums.card.common.variable.FeatureOption;
import com.oplus.ums.common.env.UmsEnv;
import storage.ApkInfoManager;
import com.garsatia.teltavel.datamanager.listener.CalendarChangeListener;
import com.garsatia.server.common.utils.DeviceUtils;
import com.garsatia.server.content.servicedeploy.internal.DownloadTask;
import com.garsatia.server.repository.db.ServiceGovernDatabase;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

/**
 * Shared lambda class whose caseId selects the body; an id that no case names falls to the
 * default message.
 */
public final class DispatcherTaskSupplier implements Function0 {
    public final int caseId;

    public DispatcherTaskSupplier(int caseId) {
        this.caseId = caseId;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.caseId) {
            case 1:
                return new ArrayList();
            case 2:
                // The dispatcher is built with a parallelism of 4 and the given thread name prefix.
                return kotlinx.coroutines.ThreadPoolDispatcherKt.newFixedThreadPoolContext(4, "CardCfgCoroutine-");
            case 3:
                // The flag is read lazily through getValue, so the first call here may compute it.
                return "isLauncherSupportCardGlobalDrag: " + (Boolean) FeatureOption.featureFlagG.getValue();
            case 4:
                return kotlinx.coroutines.sync.MutexKt.Mutex(false);
            case 5:
                CalendarChangeListener.Companion listenerCompanion = CalendarChangeListener.Companion;
                // The resolver comes from the static application context.
                return UmsEnv.getApplicationContext().getContentResolver();
            case 6:
                StringBuilder sb2 = new StringBuilder("isSystemUser ");
                sb2.append(DeviceUtils.isSystemUser);
                return sb2.toString();
            case 7:
                return "[addConfigUpdaters] in";
            case 8:
                // Initializes the download task class first.
                DownloadTask downloadTask = DownloadTask.INSTANCE;
                return ApkInfoManager.getInstance();
            case 9:
                return "Delete file";
            case 10:
                return ServiceGovernDatabase.DatabaseProvider.getInstance();
            case 11:
                return "checkLocalConfig success out.";
            default:
                return " start read local dp config";
        }
    }
}
