/*
 * Loads action mapping configuration as JSON, either from the bundled action_mappings.json asset
 * or from a given file, and returns null when reading fails with an IOException.
 */
package com.garsatia.server.content.discover.map

import android.app.Application
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.service_govern_db.data.ActionMappingConfig
import fileutils.FileReadUtils
import java.io.File
import java.io.IOException

internal object ActionMappingReader {
    fun loadActionMappingFromAssets(context: Application): ActionMappingConfig? {
        return try {
            // Failures while opening or reading the asset are caught here and leave buffer null;
            // that null is still handed to the JSON parser below.
            val buffer = try {
                FileReadUtils.readBuffer(
                    FileReadUtils.readerOfAssets(context, "action_mappings.json"),
                    true
                )
            } catch (e: IOException) {
                LogUtils2.w("FileReadUtils", "readAssetsFile fail:" + e.message)
                null
            }
            JsonUtils2.fromJson(buffer, ActionMappingConfig::class.java)
        } catch (e: IOException) {
            LogUtils2.w("ActionMappingReader", "loadAssetsConfig wrong:" + e.message)
            null
        }
    }

    fun parseActionMappingFile(file: File): ActionMappingConfig? {
        return try {
            // The whole file is read into one string before parsing. Only IOException is caught,
            // so other exceptions reach the caller.
            val fileStr = FileReadUtils.readFile(file)
            JsonUtils2.fromJson(
                fileStr, ActionMappingConfig::class.java
            )
        } catch (e: IOException) {
            LogUtils2.w("ActionMappingReader", "parse file wrong:" + e.message)
            null
        }
    }
}
