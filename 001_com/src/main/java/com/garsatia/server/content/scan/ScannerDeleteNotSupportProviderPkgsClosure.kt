/*
 * Finds stored services whose packages are no longer accepted and runs a package task for each
 * one. Package names come from the repository with duplicates removed. A name is kept only if it
 * is non-null, is not this app's own package, and is absent from accessPkgs. The settings of the
 * "com.oplus.mediacontroller" capability are written to secure settings before any task runs.
 */
package com.garsatia.server.content.scan

import android.provider.Settings
import cloud.CloudEntityStore
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.discover.ServiceListLogger
import context.AppContextHolder
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import app.pkg.PackageInfo2
import app.repository.dao.SafeServiceRepository

//清理不在accessPkgs中的pkg
internal class ScannerDeleteNotSupportProviderPkgsClosure(private val accessPkgs: List<String>) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val noAccessPackages = mutableListOf<String>()
        val cloudPkgs = SafeServiceRepository().getAllEntities().map {
            it.packageName
        }
        // For example, stored names [a, a, null, self] with accessPkgs [b] give noAccessPackages =
        // [a].
        cloudPkgs.distinct().forEach {
            if (it != null && it != Scanner.app.packageName && it !in accessPkgs) {
                noAccessPackages.add(it)
                LogUtils2.info("UmsScanner", "noAccessPackages add $it")
            }
        }
        ServiceListLogger.logServiceList("noAccessPackages:", ArrayList(noAccessPackages), "UmsScanner")
        //mediacontroller被移除时保存其设置
        if (noAccessPackages.contains("com.oplus.mediacontroller")) {
            LogUtils2.info("WriteSettingUtil", "checkAndWriteSetting pkg : com.oplus.mediacontroller")
            // If no capability is found, a warning is logged and nothing is written.
            val capability = CloudEntityStore.nordeViaDao().findByServiceId("268451910")
            if (capability == null) {
                LogUtils2.warn("WriteSettingUtil", "saveSettingForMediacontroller not find 268451910")
            } else {
                kotlin.runCatching {
                    // The stored value looks like {"closeEntry":…,"serviceSwitch":…}; an exception
                    // while writing it is only logged.
                    val capabilitySetting = JSONObject()
                    capabilitySetting.put("closeEntry", capability.closeEntry)
                    capabilitySetting.put("serviceSwitch", capability.serviceSwitch)
                    val mediacontrollerjson = capabilitySetting.toString()
                    LogUtils2.info(
                        "WriteSettingUtil", "saveSettingForMediacontroller json: $mediacontrollerjson"
                    )
                    Settings.Secure.putString(
                        AppContextHolder.instance.getContext()
                            .contentResolver, "ums_delete_268451910",
                        mediacontrollerjson
                    )
                }.onFailure {
                    LogUtils2.warn("WriteSettingUtil", "saveSettingForMediacontroller exception")
                }
            }
        }
        noAccessPackages.distinct().forEach {
            // Each task gets an empty list, zero and mode 2, and is started with syncStart(false)
            // once per package, in order.
            Scanner.PackageTask(
                Scanner.TaskInfo(
                    PackageInfo2(
                        it,
                        emptyList(),
                        0L
                    ), 2
                )
            ).syncStart(false)
        }
    }
}
