package androidx.window.embedding;

import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.oplus.ums.card.common.Injector;
import com.oplus.ums.card.common.AppUtils2;
import com.oplus.ums.card.common.variable.FeatureOption;
import com.garsatia.server.decision.result.DecisionProvider;
import com.garsatia.server.repository.db.LocalRepositoryDatabase;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;

/**
 * The int chooses the body to run; values at 13 and above all reach the default message.
 */
public final class c0_2 implements Function0 {
    // Selects which of the merged lambda bodies runs.
    public final int a;

    public c0_2(int i) {
        this.a = i;
    }

    @Override
    public final Object invoke() {
        switch (this.a) {
            case 0:
                return SafeActivityEmbeddingComponentProvider.l();
            case 1:
                {
                    com.oplus.ums.card.common.log.LogDelegate delegate = com.oplus.ums.card.common.log.CardLogger.delegate;
                    // Creates a flow with the arguments 10 and 5; the logger delegate read before
                    // it only forces class initialisation.
                    return kotlinx.coroutines.flow.n_2.b(10, 5);
                }
            case 2:
                // Reads both lazy flags on every call, so the message always shows their current
                // values.
                return "isSubscribeCardForceEnable: " + ((Boolean) FeatureOption.subscribeCardForceEnable.getValue()).booleanValue()
                        + ", isGroupCardForceEnable: " + ((Boolean) FeatureOption.groupCardForceEnable.getValue()).booleanValue();
            case 3:
                return kotlinx.coroutines.sync.b_2.a();
            case 4:
                {
                    Injector injector = Injector.instance;
                    // True when either check passes; isSupported is not evaluated if isEnabled
                    // already holds.
                    return AppUtils2.isEnabled(injector.getContext()) || AppUtils2.isSupported(injector.getContext());
                }
            case 5:
                {
                    Lazy gsonLazy = com.garsatia.server.common.utils.DpFacadeDatabaseUtil.gsonSupportExpose;
                    // Every call builds a new Gson that skips fields without Expose, so callers
                    // should cache the result through the lazy holder.
                    return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                }
            case 6:
                {
                    com.garsatia.server.repository.support.TaskSupport taskSupport = tasks.TaskSupportHolder.support;
                    return "cancelTask exist, operation end.";
                }
            case 7:
                return DecisionProvider.storeDecisionInfoEmptyMessage();
            case 8:
                // The authority is the advice package name, so the URI follows whichever package
                // that helper reports.
                return Uri.parse("content://".concat(app.advice.AdviceAuthorityHelper.getAdvicePackage()));
            case 9:
                // Returns the shared database instance, tied to the context of the application
                // holder.
                return LocalRepositoryDatabase.Companion.getInstance(app.ContextHolderUtil.holder.getContext());
            case 10:
                return "updateConfig start";
            case 11:
                return new com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation.LocalIndividuationPoint();
            case 12:
                {
                    EventHandleManager.Companion companion = EventHandleManager.Companion;
                    return "initHandler...";
                }
            default:
                return "diffSwitchList is empty";
        }
    }
}
