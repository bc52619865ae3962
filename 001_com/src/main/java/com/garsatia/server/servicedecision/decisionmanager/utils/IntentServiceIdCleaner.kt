/*
 * Blanks the serviceId of every intent whose action has a usable action mapping, both top-level
 * intents and those nested in scenes, and returns how many it blanked. The mappings are loaded
 * once per call after CloudEntityManager.init and reused for each lookup. findMatchedServiceId
 * decides whether a match exists by filtering valid mappings for the action against the device OS
 * version.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils

import app.seedling.ActionMapping
import cloud.CloudEntityManager
import com.garsatia.server.common.utils.AccessUtil
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import scene.DiscoverResult2

internal object IntentServiceIdCleaner {
    private const val TAG = "DecisionCompiler"

    fun clearServiceIds(intents: List<GarsatiaIntent>?, scenes: List<DiscoverResult2>?): Int {
        var count = 0
        // init runs before actionMappingDao is read, and every call repeats it.
        CloudEntityManager.init()
        val actionMappings = CloudEntityManager.actionMappingDao.getAllActionMappings()

        intents?.forEach {
            // Only whether a match exists matters here; the mapped value itself is discarded. The
            // intent is changed in place.
            if (findMatchedServiceId(it.action, actionMappings) != null) {
                LogUtils2.info(TAG, "compileIntents clear serviceId of intents ${it.action}")
                it.serviceId = ""
                count++
            }
        }
        // Nested scene intents count toward the same total, so two matching top-level intents plus
        // one matching scene intent return 3.
        scenes?.forEach { it.intents.forEach {
            if (findMatchedServiceId(it.action, actionMappings) != null) {
                LogUtils2.info(TAG, "compileIntents clear serviceId of scenes ${it.action}")
                it.serviceId = ""
                count++
            }
        } }
        return count
    }

    /**
     * action -> serviceId
     */
    fun findMatchedServiceId(action: String, actionMappings: List<ActionMapping>?): String? {
        // The OS version is read again on every lookup.
        val osVersion = AccessUtil.osVersion()
        if (action.isNotEmpty() && !actionMappings.isNullOrEmpty()) {
            // Keeps valid mappings for this action whose minOsVer the device reaches, then takes
            // the highest one. For example, with minOsVer values 10, 11 and 13 on a version-12
            // device, the mapping with 11 wins; on a tie, the first one in list order is chosen.
            return actionMappings.filter { it.isValid && action == it.actionIn && osVersion >= it.minOsVer }
                .maxByOrNull { it.minOsVer }?.actionOut
        }
        // An empty action, or a null or empty mapping list, means no match.
        return null
    }
}
