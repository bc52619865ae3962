/*
 * Loads the bundled card_mappings asset into the mapping table while holding ElleNoUpdater's write
 * lock, comparing the asset's version with the one stored in SharedPrefs. A missing or non-numeric
 * stored version loads the asset at once. A non-numeric asset version loads nothing.
 */
package app.elleno

import app.prefs.SharedPrefs
import context.AppContextHolder
import cloud.CloudEntityManager
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.map.IntentMapReader
import fileutils.FileReadUtils
import java.io.IOException
import kotlin.concurrent.withLock

class ElleNoUpdateTask : Runnable {

    private companion object {
        const val TAG = "ElleNoUpdater"
    }

    override fun run() {
        ElleNoUpdater.lock.writeLock().withLock {
            val context = AppContextHolder.instance.getApplication()
            // A read failure is logged and leaves the task doing nothing.
            val loadAssetsConfig = try {
                IntentMapReader.parse(
                    FileReadUtils.readerOfAssets(context, "card_mappings")
                )
            } catch (e: IOException) {
                LogUtils2.error("IntentMapReader", "loadAssetsConfig wrong:" + e.message)
                null
            }
            if (loadAssetsConfig != null) {
                val curVersion = SharedPrefs.getString("card_mapping_version")
                LogUtils2.debug(TAG) {
                    "curVersion: $curVersion"
                }
                if (curVersion != null && curVersion.toIntOrNull() != null) {
                    val curVersion = curVersion.toInt()
                    val newVersion = loadAssetsConfig.version
                    LogUtils2.debug(TAG) {
                        "newVersion: $newVersion"
                    }
                    if (newVersion != null && newVersion.toIntOrNull() != null) {
                        val newVersion = newVersion.toInt()
                        // An asset no newer than the stored version is skipped only when the table
                        // is non-empty; an empty table is reloaded from the asset anyway.
                        if (newVersion <= curVersion) {
                            // For example, stored 5 and asset 5 returns here if the table has
                            // rows, while stored 5 and asset 6 always reloads.
                            CloudEntityManager.init()
                            if (CloudEntityManager.elleNoDao.count() > 0) {
                                LogUtils2.info(TAG, "checkLocalStorage no need to update")
                                return
                            }
                        }
                        // The stored version is dropped before rewriting. If updateMappingStorage
                        // skips the load or does not insert every row, the next run finds no
                        // version and loads the asset again.
                        SharedPrefs.remove("card_mapping_version")
                        ElleNoUpdater.updateMappingStorage(loadAssetsConfig)
                    }
                } else {
                    ElleNoUpdater.updateMappingStorage(loadAssetsConfig)
                    LogUtils2.info(TAG, "checkLocalStorage loadAssetsConfig:$loadAssetsConfig,load assets over")
                }
            }

        }
    }
}
