/*
 * Holds the current order mapping config and fills it from two sources. When the object is first
 * used, a background coroutine reads the bundled asset through OrderMappingConfigReader. Later,
 * the file update framework calls onFileUpdated with a downloaded file. Both paths hold
 * configLock's write lock and pass their result to updateConfig, which keeps a config only if its
 * version is higher and then removes invalid entries in place. Since version decides and arrival
 * order does not, the asset and cloud loads may finish in either order.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.ordermapping

import context.AppContextHolder
import app.utils.AssetReader.readAssetText
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.userbehavior.utils.fromJsonModel
import executor.ExecutorProvider
import fileutils.FileReadUtils
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.update.FileUpdater

/**
 * 热更新排序映射表
 * 1、初始化时读取本地 calculate/order_mapping_config.json
 * 2、云端下发 order_mapping_config 文件后解析并更新排序映射表
 */
object OrderMappingUpdater : FileUpdater {

    /**
     * 日志标签
     */
    private const val TAG = "DT_Calculate_OrderMappingUpdater"

    /**
     * 解析的文件名
     */
    override fun getFileName(): String = "order_mapping_config"

    /**
     * 锁对象
     * 注意ReentrantLock和ReentrantReadWriteLock的不同
     * 读锁可以和多个线程共享读，获得写锁之后只有自己可以读写
     */
    @JvmField
    val configLock = ReentrantReadWriteLock()

    /**
     * 排序映射表对象
     */
    @Volatile
    @JvmField
    var config: OrderMappingConfig? = null

    /**
     * 初始化时检查本地配置
     */
    init {
        // The load runs off the calling thread, so config can still be null right after the object
        // is first accessed.
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            LogUtils2.debug(TAG) { "checkLocalConfig start" }

            // The lock is taken before runCatching and released after it, so a failure inside the
            // block is caught and the unlock still runs.
            OrderMappingUpdater.configLock.writeLock().lock()
            runCatching {
                // The inner runCatching turns an asset read or parse failure into a null
                // localConfig, which updateConfig logs and ignores.
                val localConfig = runCatching {
                    val mappingConfigJson: String =
                        readAssetText(
                            AppContextHolder.instance.getContext(),
                            "calculate/order_mapping_config.json"
                        )

                    // 更新json文件
                    OrderMappingConfigReader.updateConfig(mappingConfigJson)

                    // 更新后的本地映射表
                    return@runCatching OrderMappingConfigReader.currentConfig

                }.onFailure {
                    LogUtils2.error("DT_Calculate_MappingConfigReader", "OrderMappingConfigReader loadLocalConfig error:", it)
                }.getOrNull()

                LogUtils2.debug(TAG) { "checkLocalConfig local version: ${localConfig?.version}" }

                // 更新映射表数据
                OrderMappingUpdater.updateConfig(localConfig)
            }.onFailure {
                LogUtils2.error(TAG, "checkLocalConfig onFailure", it)
            }
            OrderMappingUpdater.configLock.writeLock().unlock()
        }
    }

    /**
     * 文件更新
     * @param file [file] 文件对象（也是文件的保存地址）
     */
    override fun onFileUpdated(file: File) {
        LogUtils2.debug(TAG) { "onFileUpdated file: $file" }
        OrderMappingUpdater.configLock.writeLock().lock()
        runCatching {
            // A null read or parse result gives a null cloudConfig, which updateConfig ignores. A
            // thrown error is caught by the onFailure below.
            val cloudConfig = FileReadUtils.readFile(file)?.fromJsonModel<OrderMappingConfig>()
            LogUtils2.debug(TAG) { "onFileUpdated config: $cloudConfig" }
            // 更新映射表数据
            OrderMappingUpdater.updateConfig(cloudConfig)
        }.onFailure {
            LogUtils2.error(TAG, "checkCloudUpdate failure out. error info :", it)
        }
        OrderMappingUpdater.configLock.writeLock().unlock()
        LogUtils2.debug(TAG) { "onFileUpdated end" }
    }

    /**
     * 更新排序映射表
     * 如果发现更新的版本不高于当前本地版本就不再处理
     * @param newConfig [OrderMappingConfig] 最新的配置
     */
    @JvmStatic
    @Synchronized
    fun updateConfig(newConfig: OrderMappingConfig?) {
        // Null means the read or parse upstream failed, so the held config is left unchanged.
        if (newConfig == null) {
            LogUtils2.warn(TAG, "update config is null.")
            return
        }
        // For example, if version 5 is held, an incoming 5 is ignored and an incoming 6 replaces
        // it, so a new file must raise the version to take effect.
        if (config == null || config!!.version < newConfig.version) {
            config = newConfig
            // Filtering runs after the assignment and changes the same list that config now holds.
            val data = config?.mapping
            if (data.isNullOrEmpty()) {
                LogUtils2.warn(TAG, "verifyData data is null.")
            } else {
                filterInvalidMappings(data)
            }
            LogUtils2.debug(TAG) { "updateConfig: $newConfig" }
        }
    }

    /**
     * 过滤掉数据不合规的项
     * @param mappings: [MutableList<OrderMappingConfig.OrderMapping>]
     */
    @Synchronized
    fun filterInvalidMappings(mappings: MutableList<OrderMappingConfig.OrderMapping>) {
        // A mapping is dropped if its serviceId or service list is empty. Otherwise its services
        // with empty ids are removed first. For example, ["", "a"] keeps only "a", while ["",
        // null] removes the whole mapping.
        mappings.removeAll {
            if (it.serviceId.isNullOrEmpty() || it.mapping.isNullOrEmpty()) {
                // serviceId 或 mapping 不能为空
                true
            } else {
                // 过滤 orderServiceId 为空的item
                it.mapping.removeAll { service -> service.orderServiceId.isNullOrEmpty() }

                // 这里得再次判空
                it.mapping.isNullOrEmpty()
            }
        }
    }
}
