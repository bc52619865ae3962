/*
 * Lists every backup file name: four fixed JSON names plus the AdviceRegistry names, read once
 * when the object initializes.
 */
package com.garsatia.server.setting.backup

import com.oplus.ums.common.advice.AdviceRegistry

internal object BackupFileNames {
    /**
     * 备份文件名称列表
     */
    @JvmField
    val fileNames: Array<String> = arrayOf(
        "fluid_cloud_table.json",
        "subdomain_table.json",
        "domain_cloud_entity.json",
        "service_switch_entity.json"
    ) + AdviceRegistry.getFileNames()
}
