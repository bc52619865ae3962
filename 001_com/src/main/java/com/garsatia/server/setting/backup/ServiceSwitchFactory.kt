/*
 * Backs up and restores the service switch table as param-list JSON, and skips OS versions below
 * 15. Restore merges rather than replaces. Backup rows first update matching current rows. Backup
 * brands missing from the current table are added back when their subDomain appears in the domain
 * cloud table. Merged rows that difference reports as absent from the backup then get switch
 * values copied from backup rows and are written again.
 */
package com.garsatia.server.setting.backup

import android.text.TextUtils
import com.oplus.ums.card.configuration.data.CardConfigHelper2
import com.garsatia.server.common.utils.AccessUtil
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.ParamListUtils
import com.garsatia.server.common.utils.difference
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import cloud.CloudEntityStore

class ServiceSwitchFactory : BackupFactory() {
    override fun backup(): String? {
        if (AccessUtil.isOsBelow15()) {
            LogUtils2.warn("DaoAbstractFactory", "backup service_switch_entity OS under 15")
            return ""
        }
        CloudEntityStore.init()
        val beans = CloudEntityStore.serviceSwitchDao().getAll()
        LogUtils2.info("DaoAbstractFactory", "onBackup service_switch_entity  size ${beans.size}")
        if (beans.isEmpty()) {
            LogUtils2.warn("DaoAbstractFactory", "service_switch_entity  onBackup no data needs to be backed up")
            return ""
        }
        return beanToParamListJson<ServiceSwitchEntity>(beans).apply {
            CardConfigHelper2.logMessage("onBackup backupContent ", this, "DaoAbstractFactory")
        }
    }

    override fun restore(content: String): Boolean {
        if (AccessUtil.isOsBelow15()) {
            LogUtils2.warn("DaoAbstractFactory", "restore service_switch_entity OS under 15")
            return false
        }

        val backupList = ParamListUtils.parseList(ServiceSwitchEntity::class.java, content)
        if (backupList == null) {
            LogUtils2.info("DaoAbstractFactory", "ServiceSwitchFactory,restoreData, list is empty")
            return false
        }
        val dao = CloudEntityStore.run {
            init()
            serviceSwitchDao()
        }
        //用备份数据更新当前的开关状态
        backupList.forEach {
            // Each backup entity goes through updateSwitchEntity before currentList is read, so
            // currentList already reflects those updates.
            dao.updateSwitchEntity(it)
        }
        val currentList = dao.getAll()
        LogUtils2.debug("DaoAbstractFactory") { "ServiceSwitchFactory currentList $currentList" }

        /* 升级后的新版本域名没有所有备份数据中的品牌时，需要把该品牌的域名信息加入到恢复备份的结果中  */
        //Step 1 ：取出备份时的备份数据中的多余品牌
        val oldBrandList = backupList.difference(currentList)
        LogUtils2.debug("DaoAbstractFactory") { "ServiceSwitchFactory oldBrandList $oldBrandList" }

        //Step 2 ：取出备份数据中多余品牌的域名信息
        val domainCloudEntityList = CloudEntityStore.run {
            init()
            domainCloudDao().getAll()
        }
        LogUtils2.debug("DaoAbstractFactory") { "ServiceSwitchFactory domainCloudEntity $domainCloudEntityList" }

        val oldList = mutableListOf<ServiceSwitchEntity>()
        // A leftover backup brand is kept only if some domain cloud row has the same subDomain. It
        // is added once per matching row, so two matching domain rows add it twice.
        for (oldBrand in oldBrandList) {
            for (domain in domainCloudEntityList) {
                if (TextUtils.equals(oldBrand.subDomain, domain.subDomain)) {
                    oldList.add(oldBrand)
                }
            }
        }

        val finalList = mutableListOf<ServiceSwitchEntity>()
        //Step 3 ：将当前最新版本的数据与旧版本数据的多余部分组合
        finalList.addAll(currentList)
        // Current rows come first and the old-brand rows after, so finalList holds the whole
        // current table plus any brands brought back.
        finalList.addAll(oldList)

        //Step 4 ：将当前最新版本的数据更新到数据库
        dao.insertAll(finalList)
        LogUtils2.debug("DaoAbstractFactory") { "ServiceSwitchFactory updateFinal $finalList" }

        //遍历最新数据和备份数据的差集，按备份数据赋值
        val most = mutableListOf<ServiceSwitchEntity>()
        most.addAll(finalList.difference(backupList))
        LogUtils2.debug("DaoAbstractFactory") { "ServiceSwitchFactory most $most" }
        // When difference leaves nothing, there are no switch values to copy and restore returns
        // true.
        if (most.isEmpty()) {
            LogUtils2.debug("DaoAbstractFactory") { "ServiceSwitchFactory, most is empty , return" }
            return true
        }

        // brandSwitch, domainSwitch and closeEntry come from the first backup row with the same
        // brandCode, and subDomainSwitch from the first backup row with the same subDomain. A row
        // with neither match is written back unchanged.
        most.forEach { ssen ->
            backupList.firstOrNull { it.brandCode == ssen.brandCode }?.let {
                ssen.brandSwitch = it.brandSwitch
                ssen.domainSwitch = it.domainSwitch
                ssen.closeEntry = it.closeEntry
            }
            backupList.firstOrNull { it.subDomain == ssen.subDomain }?.let {
                ssen.subDomainSwitch = it.subDomainSwitch
            }
        }
        // The edited rows are inserted again, and the returned array is only logged.
        val result = dao.insertAll(most)
        LogUtils2.debug("DaoAbstractFactory") { "ServiceSwitchFactory insertAll most result ${result.contentToString()}" }
        return true
    }

}
