/*
 * Computes a value on demand, picked by the integer type given at construction. Nothing is stored,
 * so every invoke re-reads system properties, feature flags or shared cache and config state.
 * Results differ in type by case: Boolean for 0, String for 2, Handler for 3 and Int for 5.
 * Callers get Any and must know which type their number yields. Cases 1, 9, 10 and 11 only build
 * log message text from current state. Any number without its own case, such as 4, 6, 7 or 8,
 * yields a fixed message string.
 */
package com.oplus.ums.card.common.variable

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.heytap.addon.os.OplusBuild
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.RegionUtils
import com.oplus.ums.card.middle.ocs.OCSCache
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.card.common.SystemPropertiesProxy
import com.garsatia.server.common.utils.ConfigReader
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager
import app.prefs.SharedPrefs
import valvinex.ValviNexConfigUpdater

class LazyValueSupplier(val type:Int) : () -> Any {

    override fun invoke(): Any {
        return when(type){
            0-> {
                val context = Injector.context
                // Newer OS versions use the app feature flag, older ones enable it only for the IN region
                if (OplusBuild.getOplusOSVERSION() > 23) {
                    AppFeatureProviderUtils.isFeatureSupport(
                        context.contentResolver,
                        "com.oplus.assistantscreen.app_recommend_card_enable"
                    )
                } else {
                    val region = RegionUtils.getRegion(context)
                    // Both sides are trimmed and compared ignoring case, so a region of " in "
                    // matches. An empty region yields false before any compare.
                    !TextUtils.isEmpty(region) && "IN".trim().equals(region.trim(), ignoreCase = true)
                }
            }
            1-> "saveCache, after save map: " + OCSCache.cacheTimestamps
            2->  {
                var brand: String = SystemPropertiesProxy.getString("ro.product.brand")
                // An empty primary brand property falls back to the sub-brand property. If that is
                // empty too, a fixed default name is returned below.
                if (brand.length == 0) {
                    brand = SystemPropertiesProxy.getString("ro.product.brand.sub")
                }
                LogUtils2.debug(
                    "OplusBrandUtil",
                    "getPhoneBrand brand $brand"
                )
                if (TextUtils.isEmpty(brand)) "Acme" else brand
            }
            // Every call creates a new Handler; nothing is cached here.
            3-> Handler(Looper.getMainLooper())
            // Returns an Int equal to the read config value times 3600, so a read value of 2 gives
            // 7200.
            5-> ConfigReader.getInt(12, SharedPrefs.getString("cache_time")) * 3600
            9-> "notifyMetisResendDecision mSeedlingCacheInfoList size(" + BottomCardManager.cardCache
                .size + ") is enough!"
            // When currentConfig is null, the version part prints as null rather than throwing.
            10-> "[updateConfig] version:" + ValviNexConfigUpdater.currentConfig?.version+
                    ", mWhitelistCards:" + ValviNexConfigUpdater.whitelist +
                    ", mBlacklistCards:" + ValviNexConfigUpdater.blacklist
            11-> "findSceneIntent lastSceneIntentList isNullOrEmpty return"
            else ->  "checkLocalConfig in..."

        }
    }
}
