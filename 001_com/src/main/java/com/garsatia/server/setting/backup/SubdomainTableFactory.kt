/*
 * Backup returns an empty string, not null, when the OS is below 15 or the table has no rows.
 * Otherwise it returns the rows as a JSON list. Restore fails below 15, counts a non-empty table
 * as already restored, and fills only an empty one.
 */
package com.garsatia.server.setting.backup

import cloud.CloudEntityStore
import com.garsatia.server.common.utils.AccessUtil
import com.garsatia.server.common.utils.ParamListUtils
import com.garsatia.server.repository.db.service_govern_db.entity.SubDomainEntity
import com.oplus.ums.common.logger.LogUtils2

/**
 * Backs up subdomain_table as a JSON list and restores it into an empty table (OS 15 and later),
 * as DomainCloudFactory does for domain_cloud_entity.
 */
class SubdomainTableFactory : BackupFactory() {
    override fun backup(): String? {
        if (AccessUtil.isOsBelow15()) {
            LogUtils2.warn(TAG, "backup subdomain_table OS under 15")
            return ""
        }
        CloudEntityStore.init()
        val beans = CloudEntityStore.subdomainDao().getAll()
        LogUtils2.info(TAG, "onBackup subdomain_table size ${beans.size}")
        if (beans.isEmpty()) {
            return ""
        }
        return beanToParamListJson<SubDomainEntity>(beans)
    }

    override fun restore(content: String): Boolean {
        if (AccessUtil.isOsBelow15()) {
            LogUtils2.warn(TAG, "restore subdomain_table OS under 15")
            return false
        }
        CloudEntityStore.init()
        val dao = CloudEntityStore.subdomainDao()
        // An existing row makes restore report success without touching the table, so the backup
        // never overwrites rows already present.
        if (dao.rowCount > 0) {
            LogUtils2.info(TAG, "SubdomainTableFactory, table is not empty , return")
            return true
        }
        // Content that ParamListUtils can't parse into a list fails the restore before the table
        // is changed.
        val resultList = ParamListUtils.parseList(SubDomainEntity::class.java, content) ?: return false
        // The clear runs on a table just seen empty, and the result is what insertAll returns. Its
        // size is logged beside the parsed count.
        val result = dao.run {
            clear()
            insertAll(resultList)
        }
        LogUtils2.info(TAG, "SubdomainTableFactory,restoreData, list count = ${resultList.size}, insert all count = ${result.size}")
        return true
    }

    private companion object {
        private const val TAG = "DaoAbstractFactory"
    }
}
