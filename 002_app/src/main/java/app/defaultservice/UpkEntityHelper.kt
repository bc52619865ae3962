/*
 * Caches one UpkEntity per service as a Gson JSON file in a default_card_upk_entity folder under
 * the app's files directory, and reads it back by service id. Saving keeps only the newly written
 * file in that folder, so a later load for any other service id finds no file and returns null.
 * Two further helpers read Boolean flags from a SeedlingIntent's extra data.
 */
package app.defaultservice

import android.content.Context
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import com.google.gson.Gson as JsonParser
import logging.LogHelper.Companion.debug
import logging.LogHelper.Companion.error
import logging.LogHelper.Companion.info
import logging.LogHelper.Companion.warn
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

object UpkEntityHelper {

    private const val TAG = "DefaultServiceUpkEntityHelper"
    private const val KEY_IS_FIRST_LOAD_AFTER_UNLOCKED = "is_first_load_after_unlocked"
    private const val KEY_IS_USER_SELECT = "isUserSelected"

    fun loadUpkEntityFromCache(context: Context, serviceId: String): UpkEntity? {
        return runCatching {
            val path = context.filesDir.absolutePath + File.separator +
                    "default_card_upk_entity" + File.separator + "$serviceId.json"
            SDPLog.info(TAG, "getUpkEntityFromCache path: $path")
            val file = File(path)
            if (!file.exists()) {
                // A missing file counts as a plain cache miss: the function returns null straight
                // away, with no error log.
                return null
            }
            val json = file.readText()
            SDPLog.info(TAG, "getUpkEntityFromCache json: $json")
            return JsonParser().fromJson(json, UpkEntity::class.java)
        }.getOrElse {
            // Any read or parse failure inside runCatching is logged here and turned into null
            // rather than thrown.
            SDPLog.error(TAG, "getUpkEntityFromCache error: ${it.message}")
            null
        }
    }

    fun isFirstLoadAfterUnlocked(intent: SeedlingIntent): Boolean {
        // A null extraData, an absent key, or a value that is not a Boolean each yield false.
        return intent.extraData?.getOrDefault(KEY_IS_FIRST_LOAD_AFTER_UNLOCKED, false) as? Boolean ?: false
    }

    fun isUserSelected(intent: SeedlingIntent): Boolean {
        return intent.extraData?.getOrDefault(KEY_IS_USER_SELECT, false) as? Boolean ?: false
    }

    fun saveUpkEntity(context: Context, upkEntity: UpkEntity?) {
        if (upkEntity == null) {
            SDPLog.warn(TAG, "saveUpkEntity upkEntity is null")
            return
        }
        runCatching {
            val parentFile = context.filesDir.absolutePath + File.separator +
                    "default_card_upk_entity"
            val resultFile = File(parentFile)
            // The file name comes from serviceId, so service id abc gives abc.json, the same path
            // that loadUpkEntityFromCache builds.
            val resultPath = parentFile + File.separator + "${upkEntity.serviceId}.json"
            SDPLog.info(TAG, "saveUpkEntity path: $resultPath")
            if (!resultFile.exists()) {
                resultFile.mkdirs()
            } else {
                // Only the entity being saved is kept in the cache directory
                resultFile.listFiles()?.forEach { subFile ->
                    if (subFile.absolutePath != resultPath) {
                        SDPLog.debug(TAG, "saveUpkEntity delete ${subFile.absolutePath}")
                        subFile.deleteRecursively()
                    }
                }
            }
            val json = JsonParser().toJson(upkEntity)
            SDPLog.info(TAG, "saveUpkEntity json: $json")
            File(resultPath).apply {
                deleteOnExit()
                // createNewFile returns false if the file already exists, and FileOutputStream
                // then truncates and overwrites it.
                createNewFile()
                OutputStreamWriter(FileOutputStream(this@apply)).use {
                    it.write(json)
                    it.flush()
                }
            }
        }.onFailure {
            // Failures are only logged, so the caller gets no sign that the save did not happen.
            SDPLog.error(TAG, "saveUpkEntity error: ${it.message}")
        }
    }
}
