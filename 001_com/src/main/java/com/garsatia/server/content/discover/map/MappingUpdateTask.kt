/*
 * Runs one of two background jobs chosen by taskType. A value of 0 reconciles the action mapping
 * asset with the stored version and the database, under ActionMappingUpdater's write lock. Any
 * other value refreshes the settings list instead.
 */
package com.garsatia.server.content.discover.map

import com.dorsaza.aisetting.data.SettingDataManager
import context.AppContextHolder
import com.oplus.ums.common.logger.LogUtils2
import cloud.CloudEntityManager
import app.prefs.SharedPrefs

internal class MappingUpdateTask(val taskType: Int) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> {
                ActionMappingUpdater.lock.writeLock().lock()
                try {
                    val actionMappingConfig = ActionMappingReader.loadActionMappingFromAssets(
                        AppContextHolder.application()
                    ) ?: return
                    val curVersion = SharedPrefs.getString("action_mapping_version")
                    LogUtils2.d("ActionMappingUpdater") { "curVersion:$curVersion" }
                    val curVersionInt = curVersion?.toLongOrNull()
                    // A stored version that is absent or not a number loads the asset without
                    // comparing versions.
                    if (curVersionInt == null) {
                        ActionMappingUpdater.updateMappingStorage(actionMappingConfig)
                        LogUtils2.i(
                            "ActionMappingUpdater",
                            "checkLocalStorage loadAssetsConfig:$actionMappingConfig,load assets over"
                        )
                        return
                    }
                    val newerVersion = actionMappingConfig.version
                    LogUtils2.d("ActionMappingUpdater") { "newerVersion:$newerVersion" }
                    if (newerVersion.isNullOrEmpty()) return
                    // A blank or non-numeric asset version leaves both the preferences and the
                    // database as they are.
                    val newerVersionInt = newerVersion.toLongOrNull() ?: return
                    // 高于之前只有，必须更新数据库，否则如果数据库数据存在，保持原有映射，不用更新数据库
                    if (newerVersionInt > curVersionInt) {
                        // The key is removed before updateMappingStorage, so if that call does not
                        // set it again, the next run finds no version and loads the asset.
                        SharedPrefs.remove("action_mapping_version")
                        ActionMappingUpdater.updateMappingStorage(actionMappingConfig)
                        return
                    }
                    //更新完assets版本，下一次进来这个assets版本号强制等于本地存储版本号
                    //此时就要判断数据库存储是否有数据
                    CloudEntityManager.instance.actionMappingDao.run {
                        val appCount = countActionMappings()
                        // When the asset version is equal or older and rows are present, the
                        // existing mappings are kept.
                        if (appCount > 0) {
                            LogUtils2.i(
                                "ActionMappingUpdater",
                                "checkLocalStorage no need to update"
                            )
                            return
                        }
                    }
                    //如果assets版本，本来高于之前只有，
                    //更新一次后，下一次进来，判断到那个本地存储版本和assets版本相同了，就不会重新加入数据库
                    SharedPrefs.remove("action_mapping_version")
                    ActionMappingUpdater.updateMappingStorage(actionMappingConfig)
                } finally {
                    ActionMappingUpdater.lock.writeLock().unlock()
                }
            }
            else -> {
                SettingDataManager.getInstance().refreshSettingsList(AppContextHolder.application())
            }
        }
    }
}
