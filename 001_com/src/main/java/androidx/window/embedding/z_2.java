package androidx.window.embedding;

import apk.ApkInfoManager;

import context.AppContextHolder;

import com.oplus.ums.card.common.coroutine.CoroutineScopes;
import com.oplus.ums.card.common.variable.FeatureOption;
import com.oplus.ums.common.env.UmsEnv;
import com.garsatia.teltavel.datamanager.listener.CalendarChangeListener;
import com.garsatia.server.common.utils.DeviceUtils;
import com.garsatia.server.content.servicedeploy.internal.DownloadTask;
import com.garsatia.server.repository.db.ServiceGovernDatabase;

import config.LocalConfigChecker;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.j2_2;

import ni.d_2;

/**
 * Shared lambda class whose caseId selects the body; ids outside 0 to 11 fall to the default
 * message.
 */
public final class z_2 implements Function0 {
    public final int caseId;

    public z_2(int caseId) {
        this.caseId = caseId;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.caseId) {
            case 0:
                return SafeActivityEmbeddingComponentProvider.z();
            case 1:
                return new ArrayList();
            case 2:
                // Reads the scope holder only to initialize its class; the dispatcher is built
                // independently with a parallelism of 4 and the given thread name prefix.
                d_2 scopeInstance = CoroutineScopes.instance;
                return j2_2.a(4, "CardCfgCoroutine-");
            case 3:
                // The flag is read lazily through getValue, so the first call here may compute it.
                return androidx.media3.exoplayer.b1_2.a("isLauncherSupportCardGlobalDrag: ",
                        (Boolean) FeatureOption.launcherSupportCardGlobalDrag.getValue());
            case 4:
                return kotlinx.coroutines.sync.b_2.a();
            case 5:
                CalendarChangeListener.Companion listenerCompanion = CalendarChangeListener.Companion;
                // Only touches the env instance; the resolver comes from the static application
                // context.
                UmsEnv.instance.getClass();
                return UmsEnv.getApplicationContext().getContentResolver();
            case 6:
                StringBuilder sb2 = new StringBuilder("isSystemUser ");
                sb2.append(DeviceUtils.isSystemUser);
                return sb2.toString();
            case 7:
                return "[addConfigUpdaters] in";
            case 8:
                // Initializes the download task class first, then the APK manager must be given a
                // context before load is called.
                DownloadTask downloadTask = DownloadTask.INSTANCE;
                ApkInfoManager.INSTANCE.init(AppContextHolder.instance.getContext());
                return ApkInfoManager.load();
            case 9:
                return "Delete file";
            case 10:
                return ServiceGovernDatabase.Companion.getInstance();
            case 11:
                // Only loads the checker singleton; the result is a constant log message.
                LocalConfigChecker localConfigChecker = LocalConfigChecker.INSTANCE;
                return "checkLocalConfig success out.";
            default:
                return " start read local dp config";
        }
    }
}
