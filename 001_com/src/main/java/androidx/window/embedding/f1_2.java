package androidx.window.embedding;

import com.oplus.ums.card.common.Injector;
import com.oplus.ums.card.common.observer.TimeSetObserver;
import com.garsatia.server.content.discover.upkwhitelist.UpkWhiteListConfigUpdater;
import com.garsatia.server.decision.result.DecisionProvider;
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.NegativeFeedbackConfigUpdater;

import java.util.regex.Pattern;

import kotlin.Result;
import kotlin.jvm.functions.Function0;

import kotlin.Lazy;

/**
 * The int chooses the body to run; values at 9 and above all reach the default message.
 */
public final class f1_2 implements Function0 {
    // Selects which of the merged lambda bodies runs.
    public final int a;

    public f1_2(int i) {
        this.a = i;
    }

    @Override
    public final Object invoke() {
        switch (this.a) {
            case 0:
                return SafeActivityEmbeddingComponentProvider.E();
            case 1:
                {
                    TimeSetObserver observer = TimeSetObserver.INSTANCE;
                    return "unRegister finished";
                }
            case 2:
                return kotlinx.coroutines.sync.b_2.a();
            case 3:
                {
                    Lazy wrapperLazy = com.oplus.ums.card.middle.device.StdIDSDKWrapper.lazyInstance;
                    Injector.instance.getContext();
                    Object objFailure;
                    try {
                        // Asks the SDK for IDs with flag 14; any Throwable is caught as a failure
                        // Result.
                        objFailure = com.oplus.stdid.sdk.a_2.b(14);
                    } catch (Throwable th) {
                        objFailure = kotlin.b_2.a(th);
                    }
                    Throwable th = Result.a(objFailure);
                    if (th != null) {
                        // On failure only the message is logged, and null is returned.
                        g_2.b("getStdIds:", th.getMessage(), "StdIDSDKWrapper");
                    }
                    // A failure gives null, so callers must handle a missing ID bean.
                    return (com.oplus.stdid.bean.a_2) (objFailure instanceof Result.Failure ? null : objFailure);
                }
            case 4:
                return new com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarEventProcessor();
            case 5:
                {
                    float[] fArr = html.StyleDeclarationHolder.scales;
                    // Captures the text-align value that follows whitespace or the start of input;
                    // the group can be empty.
                    return Pattern.compile("(?:\\s+|\\A)text-align\\s*:\\s*(\\S*)\\b");
                }
            case 6:
                {
                    Lazy packageUtilsLazy = com.garsatia.server.common.utils.SpecialPackageUtils.lazyInstance;
                    return "pkgDowngrade ignored due to not special package";
                }
            case 7:
                {
                    UpkWhiteListConfigUpdater updater = UpkWhiteListConfigUpdater.INSTANCE;
                    return "start read local config";
                }
            case 8:
                return DecisionProvider.queryMetisDecisionResultRecordsMessage();
            default:
                {
                    NegativeFeedbackConfigUpdater updater = NegativeFeedbackConfigUpdater.INSTANCE;
                    return "checkCloudUpdate finally unlock";
                }
        }
    }
}
