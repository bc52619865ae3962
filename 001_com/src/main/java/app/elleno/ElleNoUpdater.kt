/*
 * Keeps the card mapping table in step with versioned mapping files. First use of the object
 * queues ElleNoUpdateTask to load the bundled asset, and onFileUpdated applies a delivered file
 * when its version beats the one recorded in SharedPrefs. Both paths hold the same write lock and
 * end in updateMappingStorage, which replaces the table and records the version.
 */
package app.elleno

import app.prefs.SharedPrefs
import app.update.FileUpdater
import app.update.FileUpdater.FileUpdaterHelper
import cloud.CloudEntityManager
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.map.IntentMapReader
import executor.ExecutorProvider
import fileutils.FileReadUtils
import mapconfig.ActionMapConfig
import java.io.File
import java.io.IOException
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * 针对卡片映射配置文件：action_serviceId_domain_rpk 的update
 *
 */
object ElleNoUpdater : FileUpdater {

    private const val TAG = "ElleNoUpdater"

    override fun getFileName(): String = "action_serviceId_domain_rpk"

    /**
     * Shared with ElleNoUpdateTask, so an asset load and a file update never rewrite the table at
     * the same time.
     */
    @JvmField
    val lock = ReentrantReadWriteLock()

    init {
        ExecutorProvider.execute(ElleNoUpdateTask())
    }

    fun isNewerVersion(newVersion: String, curVersion: String?, flags: Int): Boolean =
        FileUpdaterHelper.isNewerIntVersion(newVersion, curVersion, flags)

    override fun onFileUpdated(file: File) {
        LogUtils2.info(TAG, "checkCloudUpdate in: $file")
        lock.writeLock().withLock {
            val newVersion = IntentMapReader.readVersion(file)
            LogUtils2.debug(TAG) {
                "checkCloudUpdate newVersion: $newVersion"
            }

            // A file whose version is missing or non-numeric is ignored without being parsed.
            if (newVersion != null && newVersion.toIntOrNull() != null) {
                val appliedVersion: String? = SharedPrefs.getString("card_mapping_version")
                LogUtils2.debug(TAG) {
                    "checkCloudUpdate curVersion: $appliedVersion"
                }
                if (isNewerVersion(newVersion, appliedVersion, 0)){
                    val elleNoBean = try {
                        IntentMapReader.parse(
                            FileReadUtils.readerOf(file)
                        )
                    } catch (e: IOException) {
                        LogUtils2.error("IntentMapReader", "parse file wrong:" + e.message)
                        null
                    }
                    LogUtils2.debug(TAG) {
                        "checkCloudUpdate elleNoBean: $elleNoBean"
                    }
                    // A parse failure passes null here, which updateMappingStorage ignores, so the
                    // table and stored version stay as they were.
                    updateMappingStorage(elleNoBean)
                    LogUtils2.info(TAG, "checkCloudUpdate store over")
                }
            }
        }
    }

    override fun onUpdateError(throwable: Throwable) {
        FileUpdaterHelper.logUpdateError(throwable)
    }

    /**
     * Takes no lock itself, since both callers already hold the write lock.
     */
    fun updateMappingStorage(cardMapingBean: ActionMapConfig?) {
        if (cardMapingBean == null || cardMapingBean.version == null || cardMapingBean.mappings == null) {
            return
        }

        LogUtils2.debug(TAG) {
            "updateMappingStorage"
        }
        val newElleNoEntityList = cardMapingBean.mappings ?: emptyList()
        if (newElleNoEntityList.isEmpty()) return
        CloudEntityManager.init()
        val dao = CloudEntityManager.elleNoDao
        // The old rows are cleared before insertion, and the version is written only when every
        // row got an id. A partial insert therefore leaves the previous version recorded, or none.
        dao.clear()
        val ids = dao.insertAll(newElleNoEntityList)
        if (ids.size == newElleNoEntityList.size) {
            SharedPrefs.putString(
                "card_mapping_version",
                cardMapingBean.version ?: "0"
            )
            LogUtils2.info(TAG, "updateMappingStorage over")
        }
    }
}
