/*
 * Works out which subdomains of the "UBIQUITOUS_SERVICE" domain are switched off and removes
 * intents that belong to them. getSubdomainOffList collects switch keys from
 * RuleConfigUpdater.currentConfig and asks BreenoSwitchSettingObserver for their state. It caches
 * the keys whose state is false, with the "context_aware_" prefix removed. The cache is rebuilt on
 * every call until a lookup reports needRenew; after that, the cached list is returned unchanged
 * until a supported device clears the flag. filterSubdomainsWithIntents applies that list to
 * intents.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils

import android.text.TextUtils
import context.AppContextHolder
import com.garsatia.server.common.utils.DeviceSupportUtil
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.userbehavior.UserBehaviorDataManager
import com.garsatia.server.servicedecision.userbehavior.breeno.BreenoSwitchSettingObserver
import com.garsatia.server.servicedecision.userbehavior.utils.RuleConfigUpdater
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object SubdomainSwitchHelper {
    private val isRenewing = AtomicBoolean(false)
    private var subdomainOffList = emptyList<String>()

    @JvmStatic
    suspend fun getSubdomainOffList(): List<String> {
        // On supported devices, nothing counts as switched off, and the renew flag is reset so a
        // later unsupported check rebuilds the list.
        if (DeviceSupportUtil.isSupported(AppContextHolder.getContext())) {
            isRenewing.set(false)
            return emptyList()
        }
        // The list is rebuilt only while no renew is pending; otherwise the cached list is
        // returned.
        if (!isRenewing.get()) {
            LogUtils2.debug(LOG_TAG) { "getSubdomainOffList start" }
            var needRenew = false
            var subdomainDisplayableMap: ConcurrentHashMap<String, Boolean>? = null
            val list = mutableListOf<String>()
            UserBehaviorDataManager.getInstance().breenoSwitchWatch.let { watch ->
                RuleConfigUpdater.currentConfig?.let {
                    val tmp = mutableListOf<String>()
                    it.domains.orEmpty().forEach { domainConfig ->
                        if ("UBIQUITOUS_SERVICE" == domainConfig.domain) {
                            domainConfig.subdomains.orEmpty().forEach { subdomain ->
                                if (!TextUtils.isEmpty(subdomain.switchKey)) {
                                    // Subdomains with a null or empty switchKey are skipped.
                                    tmp.add(subdomain.switchKey ?: "")
                                }
                            }
                        }
                    }
                    // Returns the displayable map and the renew flag, which are unpacked just
                    // below.
                    BreenoSwitchSettingObserver.getInstance()
                        .getSubDomainSwitchList(tmp.toTypedArray(), false)
                } ?: kotlin.run {
                    LogUtils2.warn(
                        "BreenoSwitchWatch",
                        "RuleConfig is null"
                    )
                    null
                }
            }?.let { (displayableMap, renew) ->
                subdomainDisplayableMap = displayableMap
                needRenew = renew
            }
            subdomainDisplayableMap?.forEach {
                // Only an explicit false counts. For example, {context_aware_music=false,
                // context_aware_map=true} yields ["music"].
                if (it.value == false) {
                    list.add(it.key.replace("context_aware_", ""))
                }
            }
            // The cache is replaced even when the new list is empty, so a missing config clears
            // earlier results.
            subdomainOffList = list
            LogUtils2.debug(LOG_TAG) { "setSubdomainOffList needRenew: $needRenew, list: $subdomainOffList" }
            if (needRenew) {
                // Once set, the rebuild is skipped on every call until the supported-device branch
                // resets this flag.
                isRenewing.set(true)
            }
        }
        LogUtils2.debug(LOG_TAG) { "getSubdomainOffList, list: $subdomainOffList" }
        return subdomainOffList
    }

    suspend fun filterSubdomainsWithIntents(intents: List<GarsatiaIntent>?): List<GarsatiaIntent>? {
        val offList = getSubdomainOffList()
        val hasDisabledSubdomains = offList.isNotEmpty()

        // With nothing switched off, the same list object is returned unfiltered; otherwise a new
        // filtered list is returned, and null intents stay null.
        return if (hasDisabledSubdomains) {
            intents?.filter { intent ->
                !offList.contains(intent.subdomain)
            }?.toList()
        } else {
            intents
        }.apply {
            LogUtils2.debug(LOG_TAG) { "filterSubdomainsWithIntents, intents: $this" }
        }
    }

    private const val LOG_TAG = "SubdomainSwitchHelper"
}
