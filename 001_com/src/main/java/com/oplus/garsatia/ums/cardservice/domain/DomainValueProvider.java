/*
 * Computes a value for the kind given at construction: a permission helper, a frozen-app support
 * flag, the OS version, the product tier name, or a fixed message. Every invoke call computes
 * afresh, so repeated calls rerun the feature checks and logging. Kind 5 has no case and, like any
 * negative or out-of-range kind, falls to the default branch.
 */
package com.oplus.garsatia.ums.cardservice.domain;

import android.content.pm.PackageManager;

import com.heytap.addon.os.OplusBuild;
import com.oplus.garsatia.ums.cardservice.domain.cardpermission.CardPermissionHelper;
import com.oplus.ums.card.common.SystemFeatureUtil;
import com.oplus.ums.card.common.variable.FeatureOption;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;
import com.garsatia.server.servicedecision.userbehavior.breeno.BreenoSwitchSettingObserver;

import kotlin.jvm.functions.Function0;

/**
 * Lazy value factory chosen by kind; kinds 0 to 4 and 6 to 8 are distinct and any other value takes the
 * default branch.
 */
public final class DomainValueProvider implements Function0 {
    public final int kind;

    public DomainValueProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return new CardPermissionHelper();
            case 1:
                // True if either feature is reported; the second lookup runs only when the first
                // is absent. The result is boxed to Boolean.
                return SystemFeatureUtil.hasFeature("oplus.software.pms_app_frozen")
                        || SystemFeatureUtil.hasFeature("oppo.appdisable.support");
            case 2:
                return Integer.valueOf(OplusBuild.getOplusOSVERSION());
            case 3:
                PackageManager packageManager = context.AppContextHolder.instance.getContext().getPackageManager();
                // Checked in the order full, light_h, light; FULL is also the fallback when none
                // is present. Example: only product_light present gives LIGHT; both light features
                // present give LIGHT_H.
                boolean hasSystemFeature = packageManager.hasSystemFeature("oplus.software.support_gp.product_full");
                String osType = "FULL";
                if (!hasSystemFeature) {
                    if (packageManager.hasSystemFeature("oplus.software.support_gp.product_light_h")) {
                        osType = "LIGHT_H";
                    } else if (packageManager.hasSystemFeature("oplus.software.support_gp.product_light")) {
                        osType = "LIGHT";
                    }
                }
                // Logs the chosen tier on each call of this kind.
                com.oplus.ums.common.logger.LogUtils2.print("OSTypeUtils", "getOSType , osType = ".concat(osType));
                return osType;
            case 4:
                return "storeFile failed";
            case 6:
                BottomCardManager bottomCardManager = BottomCardManager.INSTANCE;
                return "mSeedlingCacheInfoList is null or empty!(Did not find service info.)";
            case 7:
                return "[getLastSceneList] key: last_scene_intent_list," + "The following is the result";
            case 8:
                EventHandleManager.Companion eventCompanion = EventHandleManager.Companion;
                return "normalIntents start";
            default:
                // Looks up the observer instance twice, once for the retry count and once for the
                // last retry time.
                BreenoSwitchSettingObserver.Companion observer = BreenoSwitchSettingObserver.Companion;
                return "retry get personal privacy times : " + observer.getInstance().getRetryCount() + ", last time: " + observer.getInstance().getLastRetryTime();
        }
    }
}
