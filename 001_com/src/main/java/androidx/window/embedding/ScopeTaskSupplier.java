package androidx.window.embedding;

import com.oplus.ums.card.common.variable.FeatureOption;
import com.garsatia.server.content.servicedeploy.internal.DownloadTask;
import com.garsatia.server.decision.result.DecisionStoreHelper;
import com.garsatia.server.servicedecision.intentmanager.IntentManager;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import kotlin.jvm.functions.Function0;

/**
 * Each instance runs exactly one body, chosen by the int it was built with; any value outside 0 to
 * 8 falls through to the default body.
 */
public final class ScopeTaskSupplier implements Function0 {
    // Selects which of the merged lambda bodies runs.
    public final int kind;

    public ScopeTaskSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                // Builds a coroutine scope on the card dispatcher, which is created lazily the
                // first time it is read.
                return kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(
                        (kotlinx.coroutines.ExecutorCoroutineDispatcher) com.oplus.ums.card.common.coroutine.CoroutineScopes.cardScopeLazy.getValue());
            case 2:
                return "isSeedlingCardDisabled: " + FeatureOption.INSTANCE.isFeatureFlagK();
            case 3:
                // A range from 1 to 5 with step 1, so it covers five values.
                return new kotlin.ranges.IntRange(1, 5);
            case 4:
                return "cancelDelayedExecution";
            case 5:
                return "[isDomestic] current is domestic return true";
            case 6:
                {
                    // Reading the singleton forces its class to load before the message is
                    // returned.
                    DownloadTask downloadTask = DownloadTask.INSTANCE;
                    return "isSystemOrWidgetCard, serviceInfo is null";
                }
            case 7:
                return "Delete directory";
            case 8:
                {
                    // Touched only so that the class initialises first; the value itself is
                    // unused.
                    DecisionStoreHelper storeHelper = DecisionStoreHelper.INSTANCE;
                    return "cleanSystemStoreItems is reboot, need clean decision.";
                }
            default:
                {
                    EventHandleManager.Companion companion = EventHandleManager.Companion;
                    // Reading the provider's list from here can see whatever state it has at call
                    // time, since nothing is locked.
                    return ListTextHelper.concatList("[updateSceneIntentPolicyScore] lastSceneIntentList:",
                            IntentManager.Companion.getInstance().getCachedSceneIntents());
                }
        }
    }
}
