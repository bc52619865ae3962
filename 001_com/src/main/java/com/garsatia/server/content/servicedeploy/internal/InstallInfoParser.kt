/*
 * Loads config.json from an install directory and copies its values onto an InstallInfo. The file
 * is read into one string and parsed into a key map. Fields are then assigned from the map, and
 * the record is marked available with installStatus 2. The caller must persist the changes.
 */
package com.garsatia.server.content.servicedeploy.internal

import com.garsatia.server.common.utils.ConfigReader
import com.oplus.ums.common.logger.LogUtils2
import app.fileutil.JsonUtils2
import app.fileutil.TextReadKt.readLines
import app.install.InstallInfo
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

internal object InstallInfoParser {
    /**
     * 读取安装目录下的 config.json，填充 installInfo 并将状态置为 2。
     */
    fun parseConfig(installInfo: InstallInfo, path: String) {
        LogUtils2.info("InstallTask", "Getting parse starts")
        val configJsonPath = StringBuilder().apply {
            append(path)
            append(File.separator)
            // For example, path "/data/app1" gives "/data/app1/config.json".
            append("config.json")
        }.toString()
        LogUtils2.info("InstallTask", "The configJsonPath = $configJsonPath")
        val jsonString = try {
            val stream = FileInputStream(File(configJsonPath))
            readLines(BufferedReader(InputStreamReader(stream, StandardCharsets.UTF_8)), true)
        } catch (e: IOException) {
            LogUtils2.error("FileReadUtils", "readFile exception:${e.message}")
            null
        }
        val installInfoMap = JsonUtils2.parse(jsonString ?: "")
        installInfo.run {
            url = installInfoMap["url"]
            // The JSON keys differ from the field names: "id" fills serviceId, "type" fills
            // runType, "permission" fills permissions and "phone-entry" fills supportEntry.
            serviceId = installInfoMap["id"]
            name = installInfoMap["name"]
            icons = installInfoMap["icons"]
            version = installInfoMap["version"]
            versionCode = ConfigReader.parseLong(0L, installInfoMap["versionCode"])
            runType = installInfoMap["type"]
            permissions = installInfoMap["permission"]
            supportEntry = ConfigReader.parseInt(0, installInfoMap["phone-entry"])
            installStatus = 2
            LogUtils2.info("InstallTask", "move installInfo to AVAILABLE.")
        }
    }
}
