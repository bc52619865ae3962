/*
 * Holds the tabbed list of default-service groups and answers lookups by tab index and service id.
 * Each group has optional services and compose services. Getters read a tab's optional services or
 * its checked position. The string builders join ids and names for reporting. Updaters write the
 * checked position or copy a chosen optional service into the tab's first compose entry. A tab
 * index at or past the list size gives 0, null or no change.
 */
package com.oplus.ums.groupcard.defaultservice.bean

import android.content.Context

import androidx.annotation.Keep

import com.oplus.ums.groupcard.defaultservice.ServiceAvailabilityChecker
import garsatia.app.bean.CardConfigInfo

@Keep
data class DefaultServiceListEntity(
    val version: Int = 0,
    var defaultServiceList: MutableList<DefaultServiceEntity>
) {
    /**
     * Scans every tab and keeps the last match, so a service listed in tabs 0 and 2 gives 2. An
     * unknown id gives 0, which looks the same as a match in the first tab.
     */
    fun findTabIndex(serviceId: String): Int {
        var currentTabIndex = 0
        defaultServiceList.forEachIndexed { index, defaultServiceEntity ->
            defaultServiceEntity.optionalServices?.forEach { service ->
                if (service.serviceId == serviceId) {
                    currentTabIndex = index
                }
            }
        }
        return currentTabIndex
    }


    /**
     * Returns the last matching position in the tab's optional list. It returns 0 when either the
     * tab or the id is absent.
     */
    fun findServiceIndex(tabIndex: Int, serviceId: String): Int {
        if (tabIndex >= defaultServiceList.size) {
            return 0
        }

        var currentServiceIndex = 0
        defaultServiceList[tabIndex].optionalServices?.forEachIndexed { index, defaultServiceEntity ->
            if (defaultServiceEntity.serviceId == serviceId) {
                currentServiceIndex = index
            }
        }

        return currentServiceIndex
    }

    /**
     * Per tab, compose ids are gathered before optional ids, skipping any id already present, and
     * the trailing comma is then dropped. Ids a, b, a give "a,b", and no ids give "".
     */
    fun getServicesId(): String {
        val allServiceId = StringBuilder()
        defaultServiceList.forEach { groups ->
            groups.composeServices?.forEach { compositeServiceId ->
                compositeServiceId.serviceId?.let { serviceId ->
                    if (!allServiceId.split(",").contains(serviceId)) {
                        allServiceId.append(serviceId).append(",")
                    }
                }
            }

            groups.optionalServices?.forEach { optionalService ->
                optionalService.serviceId?.let { serviceId ->
                    if (!allServiceId.split(",").contains(serviceId)) {
                        allServiceId.append(serviceId).append(",")
                    }
                }
            }
        }
        return if (allServiceId.isNotEmpty() && allServiceId.endsWith(",")) {
            allServiceId.substring(0, allServiceId.length - 1)
        } else {
            allServiceId.toString()
        }
    }

    // 所有可选业务的id和name，各自以空格分隔
    fun getAllAvailableServices(): Pair<String, String> {
        // Ids are deduplicated by splitting the built text on spaces. Names are deduplicated by
        // their untrimmed value in seenNames, but the trimmed form is appended. The final trim
        // removes the trailing space.
        val allId = StringBuilder()
        val allName = StringBuilder()
        val seenNames = HashSet<String>()

        defaultServiceList.forEach { groups ->
            groups.optionalServices?.forEach { optionalService ->
                val serviceId = optionalService.serviceId
                val serviceName = optionalService.cardConfigInfo?.name

                serviceId?.let {
                    if (!allId.split(" ").contains(it)) {
                        allId.append(it).append(" ")
                    }
                }

                serviceName?.let {
                    if (seenNames.add(it)) {
                        allName.append(it.trim()).append(" ")
                    }
                }
            }
        }

        return Pair(allId.trim().toString(), allName.trim().toString())
    }

    // 指定tab下可选业务的id和name；需过滤时只取与选中业务secondHandStatus相同的业务
    fun getExposureServices(tabIndex: Int): Pair<String, String> {
        val allId = StringBuilder()
        val allName = StringBuilder()
        val seenNames = HashSet<String>()
        // A missing tab gives a null entity and so an empty pair.
        val entity = findDefaultServiceEntity(tabIndex)
        // Filtering keeps only services whose secondHandStatus equals that of the checked service.
        // If the checked service has no status, nothing passes and both strings come back empty.
        val dataList = if (entity?.shouldFilter == true) {
            val index = getCheckedPosition(tabIndex)
            val serviceStatus = entity.optionalServices?.get(index)?.secondHandStatus
            entity.optionalServices?.filter { serviceStatus != null && it.secondHandStatus == serviceStatus }
        } else {
            entity?.optionalServices
        }
        dataList?.forEach { optionalService ->
            val serviceId = optionalService.serviceId
            val serviceName = optionalService.cardConfigInfo?.name

            serviceId?.let {
                if (!allId.split(" ").contains(it)) {
                    allId.append(it).append(" ")
                }
            }

            serviceName?.let {
                if (seenNames.add(it)) {
                    allName.append(it.trim()).append(" ")
                }
            }
        }

        return Pair(allId.trim().toString(), allName.trim().toString())
    }

    /**
     * Returns the tab's own index field, not its position in the list.
     */
    fun findComposeIndex(tabIndex: Int): Int {
        if (tabIndex >= defaultServiceList.size) {
            return 0
        }
        return defaultServiceList[tabIndex].index
    }

    /**
     * Gives null for a tab past the end, otherwise that tab's optional list, which may itself be
     * null.
     */
    private fun findOptionalServices(index: Int): List<ServiceBean>? {
        if (index >= defaultServiceList.size) {
            return null
        }
        return defaultServiceList[index].optionalServices
    }

    fun findDefaultServiceEntity(index: Int): DefaultServiceEntity? {
        if (index >= defaultServiceList.size) {
            return null
        }
        return defaultServiceList[index]
    }

    /**
     * Searches the tab's compose services, not its optional ones, and returns the card config of
     * the last match, or null.
     */
    fun findCardConfigInfo(index: Int, serviceId: String): CardConfigInfo? {
        if (index >= defaultServiceList.size) {
            return null
        }
        var findService: CardConfigInfo? = null
        defaultServiceList[index].composeServices?.forEach { compositeServiceId ->
            if (compositeServiceId.serviceId == serviceId) {
                findService = compositeServiceId.cardConfigInfo
            }
        }
        return findService
    }

    /**
     * Unlike the compose lookup, this returns the first matching optional service.
     */
    fun findServiceBean(index: Int, serviceId: String): ServiceBean? {
        if (index >= defaultServiceList.size) {
            return null
        }
        defaultServiceList[index].optionalServices?.forEach { compositeServiceId ->
            if (compositeServiceId.serviceId == serviceId) {
                return compositeServiceId
            }
        }
        return null
    }

    // 确保入参传递的serviceId，是在可选业务列表中，且为可见业务
    fun ensureServiceIdInvalid(context: Context, lastServiceId: String): String {
        // With no tabs there is nothing to check against, so the id is returned as given.
        if (defaultServiceList.isEmpty()) {
            return lastServiceId
        }
        // The flag follows the last matching entry and is true only when that entry has a card
        // config.
        var isContainServiceId = false
        defaultServiceList.forEach { defaultEntity ->
            defaultEntity.optionalServices?.forEach {
                if (it.serviceId == lastServiceId) {
                    isContainServiceId = (it.cardConfigInfo != null)
                }
            }
        }

        // The fallback is used when the id is not a visible optional service, unless it is this
        // one fixed id and the availability checker accepts it. The fallback is the first service
        // in tab 0 that has a card config, or "" if there is none.
        val retryServiceId = if (!isContainServiceId && (lastServiceId != "536871060"
                    || !ServiceAvailabilityChecker.isServiceAvailable(context, lastServiceId))) {
            defaultServiceList[0].optionalServices?.firstOrNull { optionalService ->
                optionalService.cardConfigInfo != null
            }?.serviceId ?: ""
        } else {
            lastServiceId
        }

        return retryServiceId
    }

    /**
     * Reads the tab's checkedPosition and returns the service id at that position in its optional
     * list.
     */
    fun getCheckedServiceId(tabIndex: Int): String? {
        if (tabIndex >= defaultServiceList.size) {
            return null
        }
        val checkedPosition = defaultServiceList[tabIndex].checkedPosition
        val defaultServiceEntity = defaultServiceList[tabIndex]

        return defaultServiceEntity.optionalServices?.get(checkedPosition)?.serviceId
    }

    fun getCheckedPosition(tabIndex: Int): Int {
        if (tabIndex >= defaultServiceList.size) {
            return 0
        }
        return defaultServiceList[tabIndex].checkedPosition
    }

    /**
     * Only the stored position changes, and it is not compared with the size of the optional list.
     */
    fun updateCheckedPosition(tabIndex: Int, newPosition: Int) {
        if (tabIndex >= defaultServiceList.size) {
            return
        }
        defaultServiceList[tabIndex].checkedPosition = newPosition
    }

    /**
     * Finds the last optional service in the tab with the new id and copies its id, name and card
     * config into the first compose entry. With no match or no compose entries, nothing changes.
     */
    fun updateComposeServiceConfigInfo(index: Int, newServiceId: String) {
        if (index >= defaultServiceList.size) {
            return
        }

        var newValidService: ServiceBean? = null
        defaultServiceList[index].optionalServices?.forEach {
            if (it.serviceId == newServiceId) {
                newValidService = it
            }
        }

        defaultServiceList[index].composeServices?.run {
            if (this.isNotEmpty() && newValidService != null) {
                this[0].serviceId = newValidService?.serviceId
                this[0].name = newValidService?.name
                this[0].cardConfigInfo = newValidService?.cardConfigInfo
            }
        }
    }

    /**
     * Copies the given bean into the tab's first compose entry without checking that it is in the
     * tab's optional list.
     */
    fun updateComposeServiceConfigInfo(index: Int, serviceBean: ServiceBean?) {
        if (serviceBean == null || index >= defaultServiceList.size) {
            return
        }

        defaultServiceList[index].composeServices?.run {
            if (this.isNotEmpty()) {
                this[0].serviceId = serviceBean.serviceId
                this[0].name = serviceBean.name
                this[0].cardConfigInfo = serviceBean.cardConfigInfo
            }
        }
    }
}
