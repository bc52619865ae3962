package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager;

import androidx.window.embedding.u1_2;

import apkinfo.ApkInfoManager;
import context.AppContextHolder;
import com.oplus.ums.card.common.CommonUtils;
import com.oplus.ums.card.common.variable.FeatureOption;
import com.garsatia.server.common.utils.CommonUtilsStub;
import com.garsatia.server.common.utils.PackageInfoCache;
import com.garsatia.server.content.servicedeploy.ServiceInstaller;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager;
import com.garsatia.server.servicedecision.decisionmanager.utils.SubdomainSwitchHelper;

import kotlin.jvm.functions.Function0;

/**
 * caseId chooses which value invoke returns, so each instance serves one fixed case.
 */
public final class CardLazyValueSupplier implements Function0 {

    public CardLazyValueSupplier(int arityId) {
        this.caseId = arityId;
    }

    // Each case supplies the value of a different lazily computed item.
    @Override
    public final Object invoke() {
        // Cases 0, 2, 5 and the default return fixed strings; case 6 builds a string from the
        // subdomain off list.
        switch (caseId) {
            case 0:
                return "updateCacheDataPrimaryKeysFrom1To2: ";
            case 1:
                // The static field is read before the flag lookup; the lookup falls back to false.
                ni.d_2 lazy = FeatureOption.context;
                return CommonUtils.getPackageBoolean("com.android.launcher", "com.android.launcher.support.card_global_drag", false);
            case 2:
                return "from loadSeedingCardConfigs";
            case 3:
                // Touching these static holders first loads their classes before the value is
                // built.
                ni.d_2 instanceHolder = PackageInfoCache.instance;
                return new CommonUtilsStub();
            case 4:
                ni.d_2 serviceInstaller = ServiceInstaller.INSTANCE;
                // Returns the manager instance tied to the application context.
                return ApkInfoManager.Companion.getInstance(AppContextHolder.Companion.getContext());
            case 5:
                BottomCardManager bottomCardManager = BottomCardManager.INSTANCE;
                return "isServiceCacheAvailable catch time overdue.";
            case 6:
                return u1_2.a("getSubdomainOffList ", SubdomainSwitchHelper.subdomainOffList);
            default:
                return "scoreAllIsZeroFlag is false, score is right";
        }
    }

    public final int caseId;
}
