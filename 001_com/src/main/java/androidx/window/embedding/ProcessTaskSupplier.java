package androidx.window.embedding;

import android.net.Uri;

import com.oplus.ums.card.common.DateUtils;
import com.oplus.ums.card.common.ProductUtils;
import com.oplus.ums.card.common.variable.FeatureOption;
import com.oplus.ums.common.utils.ProcessUtils;
import com.garsatia.server.decision.result.DecisionProvider;
import com.garsatia.server.decision.result.DecisionStoreHelper;
import com.garsatia.server.decision.util.NotifyMetisUtils;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager;
import com.garsatia.server.servicedecision.decisionmanager.utils.SubdomainSwitchHelper;

import kotlin.jvm.functions.Function0;

import app.elleno.ElleNoUpdater;
import kotlin.Lazy;

/**
 * Selector-dispatched supplier: values above 8 fall to the default step log text.
 */
public final class ProcessTaskSupplier implements Function0 {
    public final int kind;
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1: {
                Lazy wholeFormatLazy = DateUtils.wholeFormatLazy;
                // Boxed Integer: 2 when flag C is on, otherwise 3.
                return FeatureOption.INSTANCE.isFeatureFlagC() ? 2 : 3;
            }
            case 2: {
                Lazy lazy = FeatureOption.context;
                // Case-insensitive brand comparison; the third argument true turns on ignore-case.
                return kotlin.text.StringsKt.equals("REALME", ProductUtils.getBrand(), true);
            }
            case 3:
                return ProcessUtils.INSTANCE.getProcessName();
            case 4: {
                ElleNoUpdater updater = ElleNoUpdater.INSTANCE;
                return "updateMappingStorage in";
            }
            case 5: {
                DecisionStoreHelper helper = DecisionStoreHelper.INSTANCE;
                DecisionProvider.Companion.getClass();
                // String.valueOf makes a null result map print "null" instead of throwing.
                return "clear result:" + String.valueOf(DecisionProvider.allDecisionResult);
            }
            case 6: {
                Uri uri = NotifyMetisUtils.ALL_ENTRY_URI;
                return "call checkEntrance,old entrance info:" + NotifyMetisUtils.entryDataSet;
            }
            case 7:
                // The 10000 in the text is fixed and is not read from any delay value.
                return ResumeLogSupplier.concatInt("start notifyMetisResendDecision times : ", BottomCardManager.notifyCount, ", delay : 10000");
            case 8: {
                SubdomainSwitchHelper subdomainSwitchHelper = SubdomainSwitchHelper.INSTANCE;
                return "getSubdomainOffList hasInitialize is false do get";
            }
            default:
                return "[Step2-1]: Wait serviceDecision Result";
        }
    }

    public ProcessTaskSupplier(int selector) {
        this.kind = selector;
    }
}
