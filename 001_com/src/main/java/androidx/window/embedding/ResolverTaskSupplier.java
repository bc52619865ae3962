package androidx.window.embedding;

import android.net.Uri;

import context.AppContextHolder;

import com.oplus.ums.common.advice.AdviceRegistry;
import com.oplus.ums.common.env.UmsEnv;
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarChangeAdapter;
import com.garsatia.server.content.discover.privilege.PrivilegeConfigUpdater;
import com.garsatia.server.content.servicecore.utils.PreviewManager;
import com.garsatia.server.repository.db.PmsDatabase;
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.NegativeFeedbackConfigUpdater;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;



/**
 * One lambda class serving several unrelated suppliers; caseId picks which body runs, so each
 * instance must be built with the id of the body it stands for.
 */
public final class ResolverTaskSupplier implements Function0 {
    public final int caseId;

    public ResolverTaskSupplier(int caseId) {
        this.caseId = caseId;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Case 6 has no label of its own and lands in the default branch together with any id
        // above 8.
        switch (this.caseId) {
            case 1:
                return "isPackageHidden, unavailable access control";
            case 2:
                // Reading the static field forces its class to initialize before the list is made;
                // the value itself is unused.
                AdviceRegistry adviceInstance = AdviceRegistry.INSTANCE;
                return new CopyOnWriteArrayList();
            case 3:
                Uri uri = CalendarChangeAdapter.TASKS_URI;
                // The getClass call only touches the env instance; the resolver comes from the
                // static application context.
                UmsEnv.INSTANCE.getClass();
                return UmsEnv.getApplicationContext().getContentResolver();
            case 4:
                // Only loads the updater singleton; the returned text is a log message.
                PrivilegeConfigUpdater privilegeConfigUpdater = PrivilegeConfigUpdater.INSTANCE;
                return "checkCloudUpdate finally unlock";
            case 5:
                return new PreviewManager();
            default:
                return "[isSceneResultChanged] metisService policyName or createTime or action or isSceneFocus or sceneShouldFocus changed";
            case 7:
                // Touching the companion initializes the store class before the database instance
                // is fetched.
                return PmsDatabase.Companion.getInstance(AppContextHolder.Companion.getApplication());
            case 8:
                NegativeFeedbackConfigUpdater negativeFeedbackConfigUpdater = NegativeFeedbackConfigUpdater.INSTANCE;
                return "checkSPConfig: finally unlock";
        }
    }
}
