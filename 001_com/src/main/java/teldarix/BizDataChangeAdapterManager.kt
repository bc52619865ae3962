/*
 * Keeps at most one adapter per business type and tears them all down in one call. registerAdapter
 * keys each adapter by getBizType(). Registering the same instance again is ignored, while a
 * different instance for that type replaces the old one after the old observer is unregistered.
 * unregisterAllListeners calls unregisterObserver on every stored adapter and counts the outcomes;
 * entries stay in the map afterwards. Both methods are synchronized on the manager, so
 * registration and teardown never interleave.
 */
package teldarix

import com.garsatia.teltavel.foundation.model.BriefBizType
import app.log.AppLogger

/**
 * 业务数据变更监听适配器管理器
 *
 * 管理所有业务的 BizDataChangeAdapter 实现，提供统一的注册和注销接口
 */
class BizDataChangeAdapterManager {
    /** 业务类型 -> 适配器的映射 */
    private val adapters = mutableMapOf<BriefBizType, BizDataChangeAdapter>()

    /**
     * 注册业务数据变更监听适配器
     *
     * @param adapter 要注册的适配器实例
     */
    @Synchronized
    fun registerAdapter(adapter: BizDataChangeAdapter) {
        val bizType = adapter.getBizType()
        val existing = adapters[bizType]
        // Identity check: a distinct but equal instance still counts as a replacement.
        if (existing === adapter) {
            AppLogger.w(TAG, "registerAdapter: Duplicate instance for ${bizType.typeName()}, skip")
            return
        } else if (existing != null) {
            AppLogger.w(TAG, "registerAdapter: Replacing existing adapter for ${bizType.typeName()}, unregister old one first")
            // An exception from the old adapter is swallowed, so the new adapter is still
            // registered.
            runCatching { existing.unregisterObserver() }
        }
        adapters[bizType] = adapter
        AppLogger.i(TAG, "registerAdapter: Registered adapter for ${bizType.typeName()}, total adapters=${adapters.size}")
    }

    @Synchronized
    fun unregisterAllListeners() {
        AppLogger.i(TAG, "unregisterAllListeners: Starting to unregister ${adapters.size} adapters")

        var successCount = 0
        var failCount = 0

        // Failures are caught per adapter, so one throwing adapter does not stop the rest.
        adapters.values.forEach { adapter ->
            try {
                val bizType = adapter.getBizType().typeName()
                adapter.unregisterObserver()
                successCount++
                AppLogger.i(TAG, "unregisterAllListeners: Successfully unregistered listener for $bizType")
            } catch (e: Exception) {
                failCount++
                AppLogger.e(
                    TAG,
                    "unregisterAllListeners: Failed to unregister listener for ${adapter.getBizType().typeName()}, error=${e.message}",
                    throwable = e
                )
            }
        }
        // For example, with three adapters where one throws, this logs success=2, failed=1,
        // total=3.
        AppLogger.i(
            TAG,
            "unregisterAllListeners: Batch unregister completed, success=$successCount, failed=$failCount, total=${adapters.size}"
        )
    }

    companion object {
        private val TAG = "BizDataChangeAdapterManager"
    }
}
