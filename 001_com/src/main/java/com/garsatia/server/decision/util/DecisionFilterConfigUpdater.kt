/*
 * Loads the decision provider filter config from an updated cloud file into SharedPrefs.
 * onFileUpdated parses the file with Gson into DecisionFilterConfig.Data, then writes its enable
 * flag and whitelist under two preference keys. When parsing yields nothing, it writes a disabled
 * flag and an empty whitelist instead.
 */
package com.garsatia.server.decision.util

import app.prefs.SharedPrefs
import app.update.FileUpdater
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.google.gson.stream.JsonReader
import com.oplus.ums.common.logger.LogUtils2
import java.io.File
import java.io.FileReader

object DecisionFilterConfigUpdater : FileUpdater {
    override fun getFileName(): String = "decision_provider_filter_config"

    override fun onFileUpdated(file: File) {
        LogUtils2.info("DecisionFilterUpdater", "Read file of decision_provider_filter_config")
        // The reader is closed below, on success or on failure.
        val reader = JsonReader(FileReader(file))
        // Stays null when either caught Gson exception is thrown, or when Gson reads an empty
        // file. Both cases lead to the reset branch below.
        var data: DecisionFilterConfig.Data? = null

        // Other exceptions propagate after finally closes the reader. A missing file fails
        // earlier, in the FileReader constructor, before the reader exists.
        try {
            val gson = GsonBuilder().create()
            data = gson.fromJson<DecisionFilterConfig.Data>(
                reader,
                DecisionFilterConfig.Data::class.java
            )
        } catch (e: JsonIOException) {
            LogUtils2.warn(
                "DecisionFilterUpdater",
                "JsonIOException while parsing DecisionFilterConfig from cloud config file decision_provider_filter_config"
            )
        } catch (e: JsonSyntaxException) {
            LogUtils2.warn(
                "DecisionFilterUpdater",
                "JsonSyntaxException while parsing DecisionFilterConfig from cloud config file decision_provider_filter_config"
            )
        } finally {
            reader.close()
        }

        // Writing false and an empty whitelist means an unreadable config never leaves the
        // previous values in force.
        if (data == null) {
            SharedPrefs.putBoolean(
                "decision_provider_enable_filter_instant",
                false
            )
            SharedPrefs.putString(
                "decision_provider_filter_instant_white_list",
                ""
            )
        } else {
            SharedPrefs.putBoolean(
                "decision_provider_enable_filter_instant",
                data.enable
            )
            SharedPrefs.putString(
                "decision_provider_filter_instant_white_list",
                data.whitelist
            )
        }
    }

    /**
     * Adds nothing to FileUpdater's default error handling.
     */
    override fun onUpdateError(e: Throwable) {
        super.onUpdateError(e)
    }
}
