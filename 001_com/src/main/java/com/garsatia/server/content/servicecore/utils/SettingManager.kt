/*
 * Copies the subdomain-to-domain rows exposed by a content provider into the local domain_cloud
 * table, and keeps the enable flag and domain field of service switch rows in line with them.
 * queryFromMetisAndUpdate runs the sync. It reads provider rows through queryMetisDomains and
 * finds the subdomains whose domain changed. It then disables stored subdomains that are absent,
 * replaces the table, enables the present ones, and launches two background coroutines for
 * follow-up updates. MetisDomainObserver reruns the sync when observed data changes.
 */
package com.garsatia.server.content.servicecore.utils

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import context.AppContextHolder
import com.garsatia.server.common.utils.AccessUtil
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.content.discover.utils.UpdateSubDomainUtil
import com.garsatia.server.repository.db.service_govern_db.entity.DomainCloudEntity
import executor.ExecutorProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import cloud.CloudEntityStore

object SettingManager {
    private const val TAG = "SettingManager"

    @JvmField
    val subdomainInfoUri =
        Uri.parse("content://com.oplus.metis.domain_provider/domain_subdomain_info")

    /**
     * With a null Handler, onChange is not posted to a looper, so the whole sync runs on the
     * thread that delivers the notification.
     */
    @JvmField
    val domainObserver = MetisDomainObserver(null)

    /**
     * 把数据库中domain_cloud表有、cloudList没有的数据 设置enable为-1
     */
    @JvmStatic
    fun disableMissingSubdomains(cloudList: ArrayList<DomainCloudEntity>) {
        // Returning early on an empty list means an empty or failed provider query never disables
        // every stored subdomain.
        if (cloudList.isEmpty()) {
            return
        }
        val needSetList: ArrayList<String> = arrayListOf()
        CloudEntityStore.instance.domainCloudDao().getAll().forEach {
            // Stored rows a, b, c against new rows a, c give needSetList [b]. Stored rows with a
            // null subDomain are skipped.
            if (cloudList.none { new -> it.subDomain == new.subDomain }) {
                //记录要设置的全部subDomain
                needSetList.add(it.subDomain ?: return@forEach)
            }
        }
        LogUtils.info(TAG, "delete: $needSetList")
        if (needSetList.isNotEmpty()) {
            LogUtils.info(TAG, "needSetList:$needSetList |-----|set subdomain enable to -1")
            CloudEntityStore.instance.serviceSwitchDao().updateSubdomainEnable(-1, needSetList)
        }
    }

    /**
     * 收集新旧两个list中subDomain相同但domain不同的subDomain
     */
    @JvmStatic
    fun findChangedSubdomains(
        cloudOldList: List<DomainCloudEntity>,
        cloudList: ArrayList<DomainCloudEntity>
    ): List<String> {
        val notCompareList = mutableListOf<String>()
        // For example, old (x→d1) and new (x→d2) report x. A subdomain found in only one list is
        // not reported, and one with a null subDomain is skipped.
        for (old in cloudOldList) {
            val new = cloudList.find { old.subDomain == it.subDomain }
            if (new != null && old.domain != new.domain) {
                // 表示更新了domain
                notCompareList.add(old.subDomain ?: continue)
            }
        }
        LogUtils.debug(TAG) { "notCompareList:$notCompareList" }
        return notCompareList
    }

    @JvmStatic
    fun queryMetisDomains(): ArrayList<DomainCloudEntity> {
        val cloudList = ArrayList<DomainCloudEntity>() // 最终需要插入的数据
        try {
            // 尝试查询Metis的domain数据库
            val client = AppContextHolder.instance.get().contentResolver
                .acquireUnstableContentProviderClient(subdomainInfoUri)
            // If the client or the cursor is null, nothing is added and an empty list is returned.
            client?.use { clt ->
                clt.query(subdomainInfoUri, null, null, null, null)
            }?.let { cursor ->
                while (cursor.moveToNext()) {
                    // A missing column gives an empty string. A present column holding null makes
                    // the !! throw, so only the rows read before it are returned.
                    val col2Index =
                        if (cursor.getColumnIndex("domain") != -1)
                            cursor.getString(cursor.getColumnIndexOrThrow("domain")) else ""
                    val firstColumnValue =
                        if (cursor.getColumnIndex("subdomain") != -1)
                            cursor.getString(cursor.getColumnIndexOrThrow("subdomain")) else ""
                    cloudList.add(DomainCloudEntity(firstColumnValue!!, col2Index!!))
                }
                cursor.close()
            }
        } catch (e: Throwable) {
            LogUtils.error(TAG, "query from metis inner error: $e")
        }
        return cloudList
    }

    @JvmStatic
    fun queryFromMetisAndUpdate() {
        // Disabled queries skip the sync entirely.
        if (AccessUtil.isMetisQueryDisabled()) {
            return
        }
        LogUtils.debug(TAG) { "queryFromMetisAndUpdate" }
        val cloudList = arrayListOf<DomainCloudEntity>() // metis查到 最终需要写入的数据
        try {
            cloudList.addAll(queryMetisDomains())
            val cloudOldList: List<DomainCloudEntity> = // service store旧数据
                CloudEntityStore.instance.domainCloudDao().getAll()
            // This must be computed before the table is replaced, because it needs the old rows.
            val notCompareList = findChangedSubdomains(cloudOldList, cloudList)
            /**
             * （1）（自身表有，但是请求回来的表没有）表示要被删除或者为-1
             */
            disableMissingSubdomains(cloudList)
            LogUtils.info(TAG, "query from metis: $cloudList")

            CloudEntityStore.instance.domainCloudDao().apply {
                // The table is cleared and refilled even when cloudList is empty. In that case the
                // switch enable flags stay unchanged, because of the early return above.
                clear()
                insertAll(cloudList)
            }
            if (cloudList.isNotEmpty()) {
                /**
                 * （2）（请求回来的表有，应该置1
                 */
                val subDomains = cloudList.mapNotNull { it.subDomain }
                LogUtils.debug(TAG) { "set subdomain enable to 1: $subDomains" }
                CloudEntityStore.instance.serviceSwitchDao().updateSubdomainEnable(1, ArrayList(subDomains))
            }

            /**
             * 通知UpdateSubDomainUtil处理变化的subDomain
             */
            GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
                // The second argument is true only when the store held no rows before this sync.
                UpdateSubDomainUtil.updateWhenMetisChange(
                    notCompareList.toMutableList(),
                    cloudOldList.isEmpty()
                )
            }
            /**
             * 更新ServiceSwitch，domain字段
             */
            GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
                if (cloudList.isNotEmpty()) {
                    // Only switches with a null domain take the domain of the matching new row.
                    // Every filtered row is written back, including rows that found no match.
                    CloudEntityStore.instance.serviceSwitchDao().getAll().filter { it.domain == null }.let { list ->
                        LogUtils.debug(TAG) { "find ${list.size} switch need update domain | $list" }
                        list.forEach { switch ->
                            val newDomain = cloudList.find { it.subDomain == switch.subDomain }
                            if (newDomain?.domain != null) {
                                switch.domain = newDomain.domain
                            }
                        }
                        CloudEntityStore.instance.serviceSwitchDao().insertAll(list)
                    }
                }
            }
        } catch (e: Throwable) {
            // The coroutines run independently, so their failures are not caught here. Only
            // failures in the synchronous steps are logged.
            LogUtils.error(TAG, "query from metis error: $e")
        }
    }

    class MetisDomainObserver(handler: Handler?) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // The same check is repeated inside queryFromMetisAndUpdate.
            if (AccessUtil.isMetisQueryDisabled()) {
                return
            }
            LogUtils.info(TAG, "metisDomainObserver: data change. selfChange=$selfChange")
            queryFromMetisAndUpdate()
        }
    }

}
