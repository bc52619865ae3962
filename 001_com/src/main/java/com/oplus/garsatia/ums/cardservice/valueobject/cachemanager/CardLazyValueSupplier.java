/*
 * Acts as a Kotlin zero-argument function whose result is chosen by the case number fixed at
 * construction. This lets one class stand in for several lazily computed values. Case 1 returns a
 * launcher package boolean, case 3 a new CommonUtilsStub and case 4 the ApkInfoManager instance.
 * Reading a singleton field first, as in cases 4 and 5, makes that class initialise before the
 * value is returned.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager;

import com.oplus.ums.card.common.CommonUtils;
import com.oplus.ums.card.common.variable.FeatureOption;
import com.garsatia.server.common.utils.CommonUtilsStub;
import com.garsatia.server.content.servicedeploy.ServiceInstaller;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager;

import kotlin.jvm.functions.Function0;

public final class CardLazyValueSupplier implements Function0 {

    public CardLazyValueSupplier(int caseId) {
        this.caseId = caseId;
    }

    // Each case supplies the value of a different lazily computed item.
    @Override
    public final Object invoke() {
        // Cases 0, 2, 5 and the default return fixed strings.
        switch (caseId) {
            case 0:
                return "updateCacheDataPrimaryKeysFrom1To2: ";
            case 1:
                kotlin.Lazy<?> lazy = FeatureOption.context;
                // False is passed as the default for the card_global_drag setting of the launcher
                // package.
                return CommonUtils.getPackageBoolean("com.android.launcher", "com.android.launcher.support.card_global_drag", false);
            case 2:
                return "from loadSeedingCardConfigs";
            case 3:
                return new CommonUtilsStub();
            case 4:
                ServiceInstaller serviceInstaller = ServiceInstaller.INSTANCE;
                return storage.ApkInfoManager.getInstance();
            case 5:
                BottomCardManager bottomCardManager = BottomCardManager.INSTANCE;
                return "isServiceCacheAvailable catch time overdue.";
            default:
                return "scoreAllIsZeroFlag is false, score is right";
        }
    }

    /**
     * Set once and never changed; values other than 0 to 5, negatives included, fall through to
     * the default string.
     */
    public final int caseId;
}
