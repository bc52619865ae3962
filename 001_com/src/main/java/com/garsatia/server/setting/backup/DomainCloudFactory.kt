/*
 * Backs up and restores the domain cloud table as a param-list JSON string, and does nothing on OS
 * versions below 15. Backup serializes every row and returns an empty string when there are none.
 * Restore fills the table only when it is empty: it parses the content, clears the table and
 * inserts the parsed rows.
 */
package com.garsatia.server.setting.backup

import com.oplus.ums.card.configuration.data.CardConfigHelper2
import com.garsatia.server.common.utils.AccessUtil
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.ParamListUtils
import com.garsatia.server.repository.db.service_govern_db.entity.DomainCloudEntity
import cloud.CloudEntityStore

class DomainCloudFactory : BackupFactory() {
    override fun backup(): String? {
        if (AccessUtil.isOsBelow15()) {
            LogUtils2.warn("DaoAbstractFactory", "backup domain_cloud_entity OS under 15")
            return ""
        }
        CloudEntityStore.init()
        val beans = CloudEntityStore.domainCloudDao().getAll()
        LogUtils2.info("DaoAbstractFactory", "onBackup domain_cloud_entity  size ${beans.size}")
        if (beans.isEmpty()) {
            LogUtils2.warn("DaoAbstractFactory", "domain_cloud_entity  onBackup no data needs to be backed up")
            return ""
        }
        return beanToParamListJson<DomainCloudEntity>(beans).apply {
            CardConfigHelper2.logMessage("onBackup backupContent ", this, "DaoAbstractFactory")
        }
    }

    override fun restore(content: String): Boolean {
        if (AccessUtil.isOsBelow15()) {
            LogUtils2.warn("DaoAbstractFactory", "restore domain_cloud_entity OS under 15")
            return false
        }
        //若表内有数据，则不恢复
        CloudEntityStore.init()
        val dao = CloudEntityStore.domainCloudDao()
        // A table that already has rows counts as a successful restore, returning true, so
        // existing local data is kept in place of the backup content.
        if (dao.rowCount > 0) {
            LogUtils2.info("DaoAbstractFactory", "DomainCloudFactory, table is not empty , return")
            return true
        }

        val resultList = ParamListUtils.parseList(DomainCloudEntity::class.java, content)
        // Only a null parse result fails the restore; an empty parsed list still goes on to clear
        // and insertAll.
        if (resultList == null) {
            LogUtils2.info("DaoAbstractFactory", "DomainCloudFactory,restoreData, list is empty")
            return false
        }
        CloudEntityStore.init()
        // result is whatever insertAll returns, and it is used only for its size in the log.
        val result = CloudEntityStore.domainCloudDao().run {
            clear()
            insertAll(resultList)
        }
        LogUtils2.info(
            "DaoAbstractFactory",
            "DomainCloudFactory,restoreData, list count = ${resultList.size}, insert all " +
                    "count = ${result.size}"
        )
        return true
    }
}
