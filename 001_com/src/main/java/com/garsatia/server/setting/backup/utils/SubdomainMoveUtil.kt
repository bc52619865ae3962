/*
 * Moves subdomain and entrance switch states from an advice settings content provider into local
 * switch tables. startMoveSubdomain queries the provider, stashes the rows in SubdomainMoveCache
 * when every stored switch has brandCode "1", and then calls applySubdomainSwitches. That method
 * ORs a disabled-entrance bitmask into close entries, copies switch statuses onto matching
 * service-switch and norde-via rows, and sets a finish flag in shared preferences.
 * startMoveCacheSubdomain replays the stashed rows later. The content observer resets the
 * provider's flag and reruns the move with isFromResetEntrance set, which skips the finish-flag
 * check.
 */
package com.garsatia.server.setting.backup.utils

import android.database.ContentObserver
import android.net.Uri
import com.garsatia.server.common.utils.AccessUtil
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.server.common.utils.SpecialSwitchUtil
import com.garsatia.server.repository.entry.NordeViaEntity
import com.garsatia.server.repository.support.ServiceIdResolver
import cloud.XiaobuAdviceEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import executor.ExecutorProvider
import context.AppContextHolder
import cloud.CloudEntityManager
import cloud.CloudEntityStore

object SubdomainMoveUtil {

    /**
     * Rows from this URI must have sub_domain_key and switch_status columns; getColumnIndexOrThrow
     * throws otherwise, and the catch below logs it.
     */
    private val migrationUri: Uri = Uri.parse("content://com.oplus.advice.settings/migration_sub_domain_and_entrance")
    private val adviceSettingsUri: Uri = Uri.parse("content://com.oplus.advice.settings")
    /**
     * Resolved on first access and reused by applySubdomainSwitches, while startMoveSubdomain
     * fetches the DAO again after holder.init().
     */
    private val serviceSwitchDao = lazy { CloudEntityStore.serviceSwitchDao() }

    @JvmStatic
    suspend fun startMoveSubdomain(isFromResetEntrance: Boolean) {
        // The move runs only when AccessUtil.isAllowed() returns false; otherwise the call does
        // nothing.
        if (!AccessUtil.isAllowed()) {
            val appContext = AppContextHolder.instance.context
            // A missing or non-Boolean value counts as false; applySubdomainSwitches writes true
            // at its end.
            val hasSyncCloudData = SharedPrefsUtils.getValue(
                appContext,
                "flag_has_move_finish",
                false
            ) as? Boolean ?: false
            LogUtils.d(TAG, "hasSyncCloudData $hasSyncCloudData")
            // A finished move is skipped unless the reset path asks for a rerun.
            if (hasSyncCloudData && !isFromResetEntrance) return
            LogUtils.d(TAG, "startMoveSubdomain")
            try {
                val contentResolver = appContext.contentResolver
                val adviceEntities: ArrayList<XiaobuAdviceEntity> = arrayListOf()
                contentResolver.query(migrationUri, null, null, null, null)
                    ?.use { cursor ->
                        while (cursor.moveToNext()) {
                            // replace removes every occurrence of the prefix, not only a leading
                            // one: "context_aware_x" becomes "x".
                            val key = cursor.getString(cursor.getColumnIndexOrThrow("sub_domain_key"))
                            XiaobuAdviceEntity(
                                key.replace("context_aware_", ""),
                                cursor.getInt(cursor.getColumnIndexOrThrow("switch_status"))
                            ).apply {
                                adviceEntities.add(this)
                            }
                        }
                    }
                LogUtils.d(TAG, "startMoveSubdomain results:$adviceEntities")
                // A null cursor or no rows returns before the finish flag is set, so the next call
                // tries again.
                if (adviceEntities.isEmpty()) return
                // 在此如果云控数据为空则进行数据缓存
                CloudEntityStore.holder.init()
                val cloudEntityDatas = CloudEntityStore.serviceSwitchDao().getAll()
                // all() is true on an empty table too, so an empty store also caches. The rows are
                // still applied at once below, and startMoveCacheSubdomain can apply them again
                // later.
                if (cloudEntityDatas.all { it.brandCode == "1" }) {
                    LogUtils.d(TAG, "no local switches cache subdomains")
                    SubdomainMoveCache.updateCache(adviceEntities)
                }
                applySubdomainSwitches(adviceEntities)
            } catch (e: Throwable) {
                LogUtils.e(TAG, "query  XIAOBU_ADVICE_URI error: ${e.message}")
            }
        }
    }

    /** Applies the switches cached while the cloud's switches were missing, now that the cloud has answered. */
    @JvmStatic
    fun startMoveCacheSubdomain() {
        // Copies and empties the cache in one synchronized block, so each cached batch is taken
        // once.
        val cached = synchronized(SubdomainMoveCache) {
            ArrayList(SubdomainMoveCache.cachedDatas).also { SubdomainMoveCache.cachedDatas.clear() }
        }
        LogUtils.d(TAG, "startMoveCacheSubdomain cached:${cached.size}")
        // An empty cache changes nothing and leaves the finish flag as it is.
        if (cached.isNotEmpty()) applySubdomainSwitches(cached)
    }

    @JvmStatic
    fun applySubdomainSwitches(
        adviceEntityList: MutableList<XiaobuAdviceEntity>
    ) {
        // The mask is -1 when no disabled_entrance entry exists, so the > 0 check skips both the
        // missing case and 0.
        val closeXiaobuEntry = getDisabledEntrance(adviceEntityList)
        val serviceSwitchDatas = serviceSwitchDao.value.getAll()
        if (closeXiaobuEntry > 0) {
            LogUtils.d(TAG, "updateCloseEntries closeXiaobuEntry:$closeXiaobuEntry")
            serviceSwitchDatas.forEach {
                if (it.closeEntry >= 0 && it.supportEntry >= 0) {
                    // Only bits the row supports are closed. Example: closeEntry 0b001,
                    // supportEntry 0b110 and mask 0b011 give 0b001 or (0b011 and 0b110 = 0b010) =
                    // 0b011. Rows with a negative closeEntry or supportEntry are left as they are.
                    it.closeEntry = it.closeEntry or (closeXiaobuEntry and it.supportEntry)
                    LogUtils.d(TAG) { "from xiaobu updateCloseEntries  service ${it.subDomain}, closeEntry ${it.closeEntry} ,supportEntry$ {it.supportEntry}" }
                }
            }
            serviceSwitchDao.value.insertAll(serviceSwitchDatas)
        }
        // Read again so the rows include the close entries just written.
        val localSwitchDatas = serviceSwitchDao.value.getAll()
        LogUtils.d(TAG) { "localSwitchDatas $localSwitchDatas " }
        val isSpecialBrands = mutableListOf<String>()
        localSwitchDatas.forEach {
            // The first advice entity with the same subDomain is used. Rows with brandCode "1" get
            // only subDomainSwitch. Other rows also take brandSwitch, and their brand code is
            // recorded, possibly more than once.
            adviceEntityList.find { subs -> subs.subDomain == it.subDomain }?.let { subs ->
                it.subDomainSwitch = subs.switchStatus
                if (it.brandCode != "1") {
                    it.brandSwitch = subs.switchStatus
                    isSpecialBrands.add(it.brandCode)
                    LogUtils.d(TAG) { "sudomian $subs, switchStatus ${subs.switchStatus} " }
                }
            }
        }

        isSpecialBrands.forEach {
            // If any row of a recorded brand now has brandSwitch 1, every row with that brandCode
            // is opened, including rows that matched no advice entity. A brand whose rows are all
            // closed keeps its values.
            localSwitchDatas.find { switch ->
                switch.brandCode != "1" &&
                switch.brandCode == it && switch.brandSwitch == 1
            }?.let { switch ->
                localSwitchDatas.filter { switch.brandCode == it.brandCode }
                    .forEach { it.brandSwitch = 1 }
                LogUtils.d(TAG) { "open special brand $switch" }
            }
        }
        serviceSwitchDao.value.insertAll(localSwitchDatas)
        CloudEntityManager.instance.clear()
        val appContext = AppContextHolder.instance.getApplication()
        // Pairs each serviceId with its subDomain for matching against the advice entities.
        val serviceInfos = ServiceIdResolver().serviceInfoDao.getAllServices().map {
            Pair(it.serviceId, it.subDomain)
        }
        // With no services or no norde-via rows, the norde-via step is skipped, but the finish
        // flag below is still written.
        if (serviceInfos.isEmpty()) {
            LogUtils.e(TAG, "updateFluidClodSwitch serviceInfos isEmpty")
        } else {
            CloudEntityStore.holder.init()
            val nordeViaDao = CloudEntityStore.nordeViaDao()
            val serviceIds = serviceInfos.map { it.first }
            val nordeViaDatas = nordeViaDao.findByIds(ArrayList(serviceIds))
            if (nordeViaDatas.isNullOrEmpty()) {
                LogUtils.e(TAG, "updateFluidClodSwitch nordeViaDatas isEmpty")
            } else {
                // Same mask as at the top, since adviceEntityList has not changed.
                val closeXiaobuEntry = getDisabledEntrance(adviceEntityList)
                serviceInfos.forEach { serviceInfoPair ->
                    if (serviceInfoPair.first in SpecialSwitchUtil.getSpecialServiceIds()) {
                        nordeViaDatas.find { it.serviceId == serviceInfoPair.first }?.let {
                            LogUtils.d(TAG, "updateSpecialSwitch")
                            applyCloseEntry(closeXiaobuEntry, it)
                            val switch =
                                SpecialSwitchUtil.getSpecialSwitch(appContext, it.serviceId) ?: return@let
                            if (switch) {
                                it.serviceSwitch = 1
                                LogUtils.d(TAG) { "open special service $it" }
                            } else {
                                it.serviceSwitch = 0
                                LogUtils.d(TAG) { "close special  service $it" }
                            }
                        }
                        return@forEach
                    }
                    // Every advice entity with this subDomain is applied, so with duplicates the
                    // last status stays. Repeating applyCloseEntry adds no new bits because the OR
                    // is idempotent.
                    adviceEntityList.forEach {
                        if (serviceInfoPair.second == it.subDomain) {
                            nordeViaDatas.find { it.serviceId == serviceInfoPair.first }?.let { nordeViaData ->
                                nordeViaData.serviceSwitch = it.switchStatus
                                LogUtils.d(TAG) {
                                    "updateFluidClodSwitch  sudomian ${serviceInfoPair.second}, switchStatus ${it.switchStatus} "
                                }
                                applyCloseEntry(closeXiaobuEntry, nordeViaData)
                            }
                        }
                    }
                }
                CloudEntityStore.holder.init()
                CloudEntityStore.nordeViaDao().insertAll(nordeViaDatas)
            }
        }
        LogUtils.d(TAG, "moveFinished")
        // Reached only without an exception; after that, startMoveSubdomain skips non-reset calls.
        SharedPrefsUtils.putValue(
            appContext,
            "flag_has_move_finish",
            true
        )
    }

    @JvmStatic
    fun applyCloseEntry(closeXiaobuEntry: Int, nordeViaData: NordeViaEntity) {
        // A mask of 0 or -1 changes nothing; the bit merge is the same as for service-switch rows.
        if (closeXiaobuEntry > 0) {
            if (nordeViaData.closeEntry >= 0 && nordeViaData.supportEntry >= 0) {
                nordeViaData.closeEntry = nordeViaData.closeEntry or (closeXiaobuEntry and nordeViaData.supportEntry)
                LogUtils.d(TAG) { "updateCloseEntries  service ${nordeViaData.serviceId}, closeEntry ${nordeViaData.closeEntry} supportEntry$ {nordeViaData.supportEntry}" }
            }
        }
    }

    // The last matching entry wins
    @JvmStatic
    fun getDisabledEntrance(adviceEntityList: List<XiaobuAdviceEntity>): Int {
        // Example: [disabled_entrance 2, disabled_entrance 5] returns 5; a list with no such entry
        // returns -1.
        val closeXiaobuEntry = adviceEntityList.lastOrNull { it.subDomain == "disabled_entrance" }?.switchStatus ?: -1
        LogUtils.d(TAG, "getCloseEntries result: $closeXiaobuEntry")
        return closeXiaobuEntry
    }

    private const val TAG = "SubdomainMoveUtil"

    private val mContentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            LogUtils.d(TAG, "receive onChange event from advice,call close entrance onChange()")
            // Each change starts a new coroutine on the cached dispatcher, and its scope is not
            // kept anywhere.
            CoroutineScope(ExecutorProvider.cachedDispatcher()).launch {
                try {
                    // A null client skips the reset call, and use closes the client afterwards. If
                    // the reset fails, the error is logged and the move still reruns.
                    AppContextHolder.instance.context.contentResolver.acquireUnstableContentProviderClient(
                        adviceSettingsUri
                    )?.use {
                        it.call("reset_migration_sub_domain_and_entrance_flag", null, null)
                    }
                } catch (e: Throwable) {
                    LogUtils.e(TAG, "resetXiaobuFlag error : ${e.message}")
                }
                LogUtils.d(TAG, "resetXiaobuFlag finished")
                startMoveSubdomain(isFromResetEntrance = true)
            }
        }
    }
}
