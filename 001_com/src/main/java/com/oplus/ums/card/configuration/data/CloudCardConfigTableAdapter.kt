/*
 * Adds reporting on top of the injected RawCardConfigDao. Any Throwable is logged, tracked through
 * CardErrorMonitor with code 1, and then replaced by an empty list or 0. The two whole-table reads
 * also tell CardConfigDbStatusManager whether the table holds rows. The lookups by service id and
 * by priority do not notify it.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.track.CardErrorMonitor
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.repository.local.impl.CardConfigDbStatusManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 表数据访问适配器，提供便捷的数据库访问方法
 * 在数据库接口上增加了卡片类的业务逻辑（异常时上报并返回默认值）
 */
internal object CloudCardConfigTableAdapter : KoinComponent {

    /**
     * Both dependencies are Koin lazy delegates, so nothing is resolved until a method first
     * touches them.
     */
    val cloudCardDao by inject<RawCardConfigDao>()
    val cloudCardStateRepository by inject<CardConfigDbStatusManager>()

    /**
     * 获取数据库中的所有云端卡片配置实体
     */
    fun getCloudCardConfigEntities(): List<RawCardConfigPO> {
        return try {
            val entities = cloudCardDao.getAll()
            // Notification happens only after a successful read. A thrown query skips it, and the
            // status manager keeps its last state.
            cloudCardStateRepository.notifyDataChanged(entities.isNotEmpty())
            entities
        } catch (e: Throwable) {
            logError("getCloudCardConfigEntities failed: ${e.message}")
            emptyList()
        }
    }

    /**
     * 获取数据库中的云端卡片配置实体数量
     */
    fun getCloudCardConfigCount(): Int {
        return try {
            val count = cloudCardDao.count()
            // The flag comes from the count, for example 0 gives false and 3 gives true.
            cloudCardStateRepository.notifyDataChanged(count > 0)
            count
        } catch (e: Throwable) {
            logError("getCloudCardConfigCount failed: ${e.message}")
            0
        }
    }

    /**
     * The cloud card configs of one service id; empty on failure.
     */
    fun getCloudCardConfigByServiceId(serviceId: String): List<RawCardConfigPO> {
        return try {
            cloudCardDao.getByPackage(serviceId)
        } catch (e: Throwable) {
            logError("getCloudCardConfigByServiceId failed: ${e.message}")
            emptyList()
        }
    }

    /**
     * 根据类型获取数据库中的云端卡片配置实体
     */
    fun getCardConfigEntitiesByType(priority: Int): List<RawCardConfigPO> {
        return try {
            cloudCardDao.getByPriority(priority)
        } catch (e: Throwable) {
            logError("getCardConfigEntityByType failed: ${e.message}")
            emptyList()
        }
    }

    /**
     * Sends every failure both to the log and to the error monitor under the same code 1.
     */
    fun logError(message: String) {
        CardLogger.error(TAG, message)
        CardErrorMonitor.track(1, message)
    }

    private const val TAG = "CloudCardConfigTableAdapter"
}
