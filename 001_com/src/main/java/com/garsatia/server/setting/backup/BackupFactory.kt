/*
 * Declares the backup and restore contract each factory fulfils: backup() produces content as a
 * string, and restore(content) reports whether that content was applied. FactorySelector picks a
 * factory by file name, testing the fixed names before AdviceRegistry names, and returns null
 * otherwise.
 */
package com.garsatia.server.setting.backup

import com.oplus.ums.common.advice.AdviceRegistry
import upkbackup.UpkFileFactory

abstract class BackupFactory {

    @Throws(InterruptedException::class)
    abstract fun backup(): String?

    abstract fun restore(content: String): Boolean

    object FactorySelector {
        @JvmStatic
        fun createFactory(fileName: String): BackupFactory? = when {
            fileName == "fluid_cloud_table.json" -> NordeViaFactory()
            fileName == "service_switch_entity.json" -> ServiceSwitchFactory()
            fileName == "subdomain_table.json" -> SubdomainTableFactory()
            fileName == "domain_cloud_entity.json" -> DomainCloudFactory()
            AdviceRegistry.getFileNames().contains(fileName) -> UpkFileFactory(fileName)
            else -> null
        }
    }
}
