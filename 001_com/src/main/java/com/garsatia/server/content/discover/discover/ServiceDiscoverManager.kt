/*
 * Answers action/domain queries for seedling services and returns the matches as JSON text. It
 * returns null when the main switch is off or the two lists differ in length. Otherwise it pairs
 * each action with the domain at the same index and runs the lookup synchronously. It writes one
 * object per result, then one placeholder per query that no result matched.
 */
package com.garsatia.server.content.discover.discover

import api.IServiceDiscover
import app.seedling.SeedlingCacheInfo
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.MainSwitchStatusHelper
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.EmptyCoroutineContext
import org.json.JSONArray
import org.json.JSONObject

class ServiceDiscoverManager : IServiceDiscover {
    @JvmField
    val lazyValue = lazy { SeedlingDiscover.getInstance() }
    override fun querySeedlingService(
        actionList: ArrayList<String>,
        domainList: ArrayList<String>
    ): String? {
        if (!MainSwitchStatusHelper.getStatus()) {
            LogUtils2.warn(
                "ServiceDiscoverManager",
                "query return! cause of mainSwitchStatus = ${MainSwitchStatusHelper.status}"
            )
            return null
        } else if (domainList.size != actionList.size) {
            LogUtils2.log("sub domain or action is null or size is not match")
            return null
        }
        val queryInfoList = actionList.mapIndexed { index, s ->
            QueryInfo(s, domainList[index], null)
        }.toMutableList()
        // runBlocking holds the calling thread until the block, built from this manager and the
        // query list, returns.
        val seedlingInfo: List<SeedlingCacheInfo> = runBlocking(
            EmptyCoroutineContext,
            ServiceDiscoverManagerQuerySeedlingServiceSeedlingInfoClosure(this, queryInfoList)
        )
        var serviceIds = JSONArray()
        var result = seedlingInfo.map {
            // Drops every remaining query whose action equals this result's singleAction, so one
            // result covers repeated actions.
            queryInfoList.removeIf { config -> config.action == it.singleAction }
            serviceIds.put(it.serviceId)
            val serviceJson = JSONObject()
            serviceJson.put("serviceID", it.serviceId)
            serviceJson.put("action", it.singleAction)
            serviceJson.put("provider", it.hostName)
            serviceJson
        }
        // Each query that remains gets an entry with empty serviceID and
        // provider, so the caller still sees every requested action.
        if (queryInfoList.isNotEmpty()) {
            result = result + queryInfoList.map {
                val serviceJson = JSONObject()
                serviceJson.put("serviceID", "")
                serviceJson.put("action", it.action)
                serviceJson.put("provider", "")
                serviceJson
            }
        }
        // List.toString joins the objects with ", " inside brackets, each printed as its JSON
        // text; empty input lists give "[]".
        return result.toString()
    }

    companion object {
        @JvmField
        @Volatile
        var instance: IServiceDiscover? = null
    }
}
