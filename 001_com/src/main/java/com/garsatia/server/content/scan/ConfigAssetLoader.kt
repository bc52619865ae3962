/*
 * Reads a text asset from another installed package's resources and parses it as JSON into a
 * config entity. From that entity it adds one capabilities entry to the package's list in a result
 * map shared with the caller. The asset is read in full before parsing starts. Errors while
 * parsing or updating the map are logged and do not propagate, but errors while opening the asset
 * do. The call always returns Unit.
 */
package com.garsatia.server.content.scan

import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.register.entity.ConfigJsonEntity
import com.garsatia.server.content.scan.entity.CapabilitiesBean
import context.AppContextHolder
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

class ConfigAssetLoader(
    val path: String,
    val pkgName: String,
    res: LinkedHashMap<String, ArrayList<CapabilitiesBean>>,
    val whiteList: List<String>
) : Function0<Any?> {
    /**
     * This is the caller's own map, not a copy, so every entry written here is visible to whoever
     * passed it in.
     */
    val res: MutableMap<String, ArrayList<CapabilitiesBean>> = res

    override fun invoke(): Any {
        LogUtils2.info("USIP-ApkScanner", "path =  $path pkgName = $pkgName")
        // Resolving the package and opening the asset run outside runCatching, so a missing
        // package or asset throws to the caller.
        val resourcesForApplication =
            AppContextHolder.instance.getContext().packageManager.getResourcesForApplication(pkgName)
        val buffer =
            resourcesForApplication.assets.open(path) // 输入流对象

        val out = StringBuilder()
        // Each line gets a '\n' appended, so the text always ends with a newline; `use` closes the
        // reader and the asset stream.
        BufferedReader(InputStreamReader(buffer, StandardCharsets.UTF_8)).use { reader ->
            var line = reader.readLine()
            while (line != null) {
                out.append(line)
                out.append('\n')
                line = reader.readLine()
            }
        }
        // config解析异常不影响流程
        runCatching {
            val sourceBuilder = out.toString()
            val gson = JsonUtils2.gson()
            val configEntity: ConfigJsonEntity? =
                gson.fromJson(sourceBuilder, ConfigJsonEntity::class.java)

            // An existing list for the package is reused, so loading several assets for the same
            // package adds up their entries.
            val value: ArrayList<CapabilitiesBean> =
                res[pkgName] ?: arrayListOf()
            // A null entity still stores the list back at the end, possibly empty.
            if (configEntity != null) {
                value.add(
                    CapabilitiesBean(
                        configEntity.metadata.capabilities, configEntity.identifier.id
                    )
                )
            }
            LogUtils2.debug("USIP-ApkScanner") {
                "parse config list = $value res = $res"
            }
            res[pkgName] = value
        }.onFailure {
            // The log includes the whole asset text next to the error message.
            LogUtils2.error(
                "USIP-ApkScanner",
                "compareId config :$pkgName:$out ,msg :${it.message}"
            )
        }
        return Unit
    }

}
