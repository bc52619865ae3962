/*
 * Picks install records by cleanup type and starts an uninstall for each one, one after another.
 * Type 1 takes every sorted record except those whose hash is in installingSet. Type 2 keeps
 * installed records never used or last used over a day ago. Type 3 queries with a cutoff 90 days
 * back. Type 4 takes every raw record. Any other type gives an empty list, which logs and returns
 * early. All types share one lazily created repository.
 */
package com.garsatia.server.content.servicedeploy.internal

import com.oplus.ums.common.logger.LogUtils2
import app.install.InstallInfo
import storage.ApkInfoManager

class CleanupTask(private val installingSet: Set<String>) {
    fun cleanup(type: Int) {
        val list: List<InstallInfo> = when (type) {
            1 -> getRepository().installInfoDao().getAllSorted().let { invalidList ->
                invalidList.filterNot { installingSet.contains(it.hash) }.also {
                    LogUtils2.info("Cleanup","The queryInvalidPackage is ${invalidList.size}\n" +
                            "The installingSet is ${installingSet.size}\n" +
                            "The filter is ${it.size}\n")
                }
            }

            2 -> getRepository().installInfoDao().getAllInstalled().let { list ->
                list.filter { it.lastUsedTime == null || it.lastUsedTime!! < System.currentTimeMillis() - 24 * 60 * 60 * 1000 }
            }

            3 -> getRepository()
                .installInfoDao().getByLastUsedSince(System.currentTimeMillis() - 90L * 24 * 60 * 60 * 1000)

            4 -> getRepository().installInfoDao().getAllRaw()

            else -> emptyList()
        }
        if (list.isEmpty()) {
            LogUtils2.info("Cleanup", "The list of installInfo $type is empty")
            return
        }
        list.forEach { item ->
            LogUtils2.info("Cleanup", "The list of installInfo $type begins to uninstall" + "The cleanup object ${item.serviceId}")
            val uninstallTask = UninstallTask(item)
            uninstallTask.start()
        }
    }

    companion object {
        private val repository = lazy {
            ApkInfoManager.getInstance()
        }

        fun getRepository() = repository.value
    }
}
