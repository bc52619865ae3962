/*
 * Serves, by index, either fixed log strings or startup values: a boolean check, an empty event
 * list, a worker thread pool, a cloud entity manager and a settings database instance. Each invoke
 * for a value-producing index creates or fetches its value anew, so every index 5 call builds a
 * new pool. Unlisted indexes, including 2, return the last string.
 */
package com.oplus.ums.card.common

import android.app.ActivityManager
import android.content.Context
import cloud.CloudEntityManager
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.PackageChangeEvent
import com.oplus.ums.card.common.variable.FeatureOption
import com.oplus.ums.card.common.proxy.UserHandleProxy
import com.garsatia.server.repository.db.SettingDatabase
import app.dispatch.NamedThreadFactory2 as NamedThreadFactory
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

// 按index区分的日志文本与初始化任务
internal class StartupTaskSupplier(private val index: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (index) {
            0 -> {
                "getEditor is null"
            }
            1 -> {
                // True for a non-main user without evaluating checkFeatureExist; otherwise the
                // feature check decides.
                !UserHandleProxy.isMainUser() || checkFeatureExist()
            }
            3 -> {
                "checkLocalResourcePermission: no groupIcon"
            }
            4 -> {
                CopyOnWriteArrayList<PackageChangeEvent>()
            }
            5 -> {
                val numberProcess = Runtime.getRuntime().availableProcessors()
                // Pool size is at least 4 and otherwise the core count: 2 cores give 4 threads and
                // 8 cores give 8.
                val cloudConfigThreadPool = if (4 >= numberProcess) {
                    4
                } else {
                    numberProcess
                }
                Executors.newFixedThreadPool(cloudConfigThreadPool, NamedThreadFactory("#sg_executor"))
            }
            6 -> {
                "start read local config"
            }
            7 -> {
                "initCloudConfig"
            }
            8 -> {
                // init runs before getInstance on every call, so the instance is requested only
                // after initialization.
                CloudEntityManager.init()
                CloudEntityManager.getInstance()
            }
            9 -> {
                SettingDatabase.getInstance()
            }
            10 -> {
                "Start filter exist service..."
            }
            11 -> {
                "onFileUpdated success out."
            }
            12 -> {
                "Charging Mode: Get Decision Result"
            }
            else -> {
                "removeSceneIntents end"
            }
        }
    }

    private fun checkFeatureExist(): Boolean {
        // With featureFlagQ set, the result is false regardless of memory or system features.
        if (FeatureOption.featureFlagQ.value) {
            return false
        }
        if (ProductUtils.getOsType() != "FULL") {
            val totalGb = getTotalMemoryGB(FeatureOption.context.value)
            // A totalGb of 0 means the memory read failed, so it is excluded; 4.0 GB qualifies by
            // itself, while 8.0 GB qualifies only if the system feature is present.
            return (totalGb > 0 && totalGb <= 6.0) ||
                    SystemFeatureUtil.hasFeature(
                        Injector.context,
                        SystemFeatureUtil.FeatureType.APP, "oplus.software.launcher_assistantscreen.disable_seedling_container"
                    )
        }
        return SystemFeatureUtil.hasFeature(
            Injector.context,
            SystemFeatureUtil.FeatureType.APP, "oplus.software.launcher_assistantscreen.disable_seedling_container"
        )
    }

    // 读取设备总内存(GB)，失败时返回0
    private fun getTotalMemoryGB(context: Context): Double {
        return runCatching {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val info = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(info)
            val totalMem = info.totalMem
            // Divides bytes by 2^30, so 6442450944 bytes gives 6.0, which passes the at-most-6
            // check in checkFeatureExist.
            val totalMemGB = totalMem.toDouble() / 1073741824L
            CardLogger.info("MemoryUtils", "getTotalMemoryGB totalMem: $totalMem, totalMemGB: $totalMemGB", false)
            totalMemGB
        }.onFailure {
            CardLogger.error("MemoryUtils", "getTotalMemoryGB error: $it")
        }.getOrDefault(0.0)
    }
}
