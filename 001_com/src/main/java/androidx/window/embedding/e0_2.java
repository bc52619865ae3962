package androidx.window.embedding;

import com.oplus.garsatia.ums.cardservice.domain.ClientImpl;
import com.oplus.ums.card.common.variable.FeatureOption;
import com.garsatia.server.common.utils.MainSwitchStatusHelper;
import com.garsatia.server.content.servicecore.provider.CloudSettingProvider;
import com.garsatia.server.content.servicecore.utils.CloudSettingUtils;
import com.garsatia.server.repository.db.ServiceGovernDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;

/**
 * The int chooses the body to run; values at 14 and above all reach the default message.
 */
public final class e0_2 implements Function0 {
    // Selects which of the merged lambda bodies runs.
    public final int a;

    public e0_2(int i) {
        this.a = i;
    }

    @Override
    public final Object invoke() {
        switch (this.a) {
            case 0:
                return SafeActivityEmbeddingComponentProvider.q();
            case 1:
                // Each call builds a new client.
                return new ClientImpl(0);
            case 2:
                {
                    Lazy loader = FeatureOption.loader;
                    return "loadFeatureOption end";
                }
            case 3:
                return androidx.media3.exoplayer.b1_2.a("updateHasCloudData cur: ",
                        ((AtomicBoolean) com.oplus.ums.card.configuration.repository.ConfigCacheState.hasCloudData.getValue()).get());
            case 4:
                {
                    Lazy networkUtilsLazy = com.garsatia.teltavel.network.utils.NetworkUtils.lazyInstance;
                    // Returns the lazily cached DUID, so getDuid runs once at most per process.
                    return (String) com.oplus.ums.common.utils.OSUtils.duid.getValue();
                }
            case 5:
                {
                    boolean enabled = MainSwitchStatusHelper.enabled;
                    return "statusChannel not close";
                }
            case 6:
                return CloudSettingProvider.logInitDomesticMessage();
            case 7:
                {
                    String tag = CloudSettingUtils.TAG;
                    return "get brand icon from cloud success!";
                }
            case 8:
                // Looks up the APK info for the application context through the manager's shared
                // instance.
                return apk.ApkInfoManager.instance.get(app.ContextHolderUtil.holder.getContext());
            case 9:
                return "Delete directory";
            case 10:
                return android.support.v4.media.a_2.b("content://", app.advice.AdviceAuthorityHelper.getAdvicePackage(),
                        "/sub_domain_info");
            case 11:
                return ServiceGovernDatabase.Companion.getInstance();
            case 12:
                return "addCardConfigWhenDecision";
            case 13:
                {
                    int state = com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager.Holder.state;
                    // Logs how many times a resend has been sent so far, read without any locking.
                    return com.heytap.addon.confinemode.a_2.a("end notifyMetisResendDecision times : ",
                            com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager.notifyCount);
                }
            default:
                return "decisionByDt start";
        }
    }
}
