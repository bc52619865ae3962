package androidx.window.embedding;

import androidx.window.reflection.ReflectionUtils;

import com.oplus.ums.card.common.variable.FeatureOption;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import java.lang.reflect.Method;

import kotlin.Result;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.g2_2;

import kotlin.Lazy;

/**
 * The int chooses the body to run, and any Throwable is passed up unchanged and unwrapped.
 */
public final class d0_2 implements Function0 {
    // Selects which of the merged lambda bodies runs.
    public final int a;

    public d0_2(int i) {
        this.a = i;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.a) {
                case 0:
                    {
                        Method method = EmbeddingRule.class.getMethod("a");
                        // True only when the reflected method passes the first check and its
                        // return type matches String.
                        return androidx.window.area.b_2.b(method, ReflectionUtils.a, method)
                                && ReflectionUtils.a(String.class, method);
                    }
                case 1:
                    {
                        boolean z2 = ((Boolean) FeatureOption.launcherSupportLaunchCard.getValue()).booleanValue();
                        boolean z3 = ((Boolean) FeatureOption.metaLauncherSupportSetAppWidgetPermission.getValue()).booleanValue();
                        boolean z4 = ((Boolean) FeatureOption.realMe.getValue()).booleanValue();
                        boolean z5 = FeatureOption.isIndiaRegion();
                        boolean z6 = ((Boolean) FeatureOption.europeRegion.getValue()).booleanValue();
                        boolean z7 = ((Boolean) FeatureOption.supportAppFrozen.getValue()).booleanValue();
                        boolean z8 = ((Boolean) FeatureOption.confidential.getValue()).booleanValue();
                        int iIntValue = ((Number) FeatureOption.customizeRomType.getValue()).intValue();
                        // The feature flags are put into a single log line in a fixed order;
                        // changing the order also changes the text written to the log.
                        StringBuilder sb = com.oplus.garsatia.ums.cardservice.di.StringBuilderFactory.create(
                                "loadFeatureOption sIsLauncherSupportLaunchCard: ", z2,
                                ", isMetaLauncherSupportSetAppWidgetPermissionBelowOS12: ", z3, ", isRealMe: ");
                        androidx.lifecycle.c0_2.b(sb, z4, ", isIndiaRegion: ", z5, ", isEuropeRegion: ");
                        androidx.lifecycle.c0_2.b(sb, z6, ", isSupportAppFrozen: ", z7, ", isConfidential: ");
                        return sb.append(z8).append(", customizeRomType: ").append(iIntValue).toString();
                    }
                case 2:
                    return androidx.media3.exoplayer.b1_2.a("updateHasCache cur: ",
                            com.oplus.ums.card.configuration.repository.ConfigCacheState.hasCache.get());
                case 3:
                    // Creates a scope on a new supervisor-style job plus the dispatcher, so a
                    // failure in one child does not cancel the others.
                    return kotlinx.coroutines.f0.a(g2_2.a().plus(kotlinx.coroutines.s0_2.c));
                case 4:
                    {
                        Lazy networkUtilsLazy = com.garsatia.teltavel.network.utils.NetworkUtils.lazyInstance;
                        Lazy osUtilsLazy = com.oplus.ums.common.utils.OSUtils.lazyInstance;
                        // Defaults to empty so that callers receive an empty string, not null,
                        // when the SDK gives no value or throws.
                        String duid = "";
                        Object result;
                        try {
                            com.oplus.ums.common.env.UmsEnv.instance.getClass();
                            com.oplus.stdid.sdk.a_2.c(com.oplus.ums.common.env.UmsEnv.getContext());
                            com.oplus.ums.common.env.UmsEnv.getContext();
                            // The SDK is initialised before the read; reading first could return
                            // nothing.
                            String value = com.oplus.stdid.sdk.a_2.b(8).b;
                            if (value != null) {
                                duid = value;
                            }
                            com.oplus.ums.common.logger.LogUtils2.Companion logger = com.oplus.ums.common.logger.LogUtils2.Companion;
                            com.oplus.ums.common.logger.LogUtils2.LogFacade.debug("OSUtils", "getDuid result: " + duid);
                            result = core.Unit.INSTANCE;
                        } catch (Throwable e) {
                            // Failures are wrapped as a Result instead of thrown, so getting the
                            // DUID never crashes the caller.
                            result = kotlin.b_2.a(e);
                        }
                        Throwable e = Result.a(result);
                        if (e != null) {
                            com.oplus.ums.common.logger.LogUtils2.Companion logger = com.oplus.ums.common.logger.LogUtils2.Companion;
                            // Only the error message is logged, and the method still returns the
                            // default DUID.
                            w1_2.a("getDuid error ", e.getMessage(), "OSUtils");
                        }
                        return duid;
                    }
                case 5:
                    return "Delete file";
                case 6:
                    return android.support.v4.media.a_2.b("content://", app.advice.AdviceAuthorityHelper.getAdvicePackage(),
                            "/master_switch_status");
                default:
                    {
                        EventHandleManager.Companion companion = EventHandleManager.Companion;
                        return "initHandler end";
                    }
            }
        } catch (Throwable undeclared$) {
            // Lets checked reflection exceptions leave invoke without being wrapped.
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
