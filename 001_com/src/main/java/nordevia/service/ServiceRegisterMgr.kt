/*
 * Registers a service and its cards: the cards are serialised into the service's card config, the
 * service is cached through the shared repository, and seedling rows are written on success.
 * Outside restricted mode, NordeVia entities are also stored, with switch state inherited from
 * related services. A successful NordeVia write cancels any pending timer task kept for that
 * service id. registerRepo is the entry point for repository records and converts them before
 * delegating.
 */
package nordevia.service

import androidx.window.embedding.FlowTaskSupplier
import com.oplus.ums.card.configuration.repository.ConfigLogSupplier
import com.oplus.ums.card.configuration.repository.StatusSnapshotLog as StatusLogMessage
import com.oplus.ums.card.middle.request.support.LogMessageSupplier2
import com.oplus.ums.card.middle.serverconfig.ServerConfigAction
import com.oplus.ums.card.middle.serverconfig.config.ExceptionLogMessage
import com.garsatia.server.common.utils.AccessUtil
import com.garsatia.server.common.utils.Constant
import com.oplus.ums.card.middle.utils.JsonUtils
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.entry.NordeViaEntity
import com.garsatia.server.repository.support.ServiceCacheManager
import com.garsatia.server.repository.db.service_govern_db.entity.SeedlingInfo
import com.garsatia.server.repository.util.CardConfigConverter
import com.garsatia.server.repository.util.CardConfigDao
import com.garsatia.server.repository.util.NordeViaUtil
import com.garsatia.server.repository.util.toServiceEntity
import cloud.CloudEntityManager
import cloud.CloudEntityStore
import app.service.entity.CardInfo2 as CardInfo
import app.service.entity.ServiceEntity
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap

object ServiceRegisterMgr {

    /**
     * Shared with ServiceRemovalTask, which deletes rows through the same serviceDao.
     */
    val repository: ServiceCacheManager = CloudEntityManager.getSeedlingRepository()

    // 延迟取消服务的定时任务
    val fluidTimer = Timer("nordeViaTimer")
    /**
     * Timer tasks keyed by service id; registering the id again cancels and removes its entry.
     */
    val pendingTasks = ConcurrentHashMap<String, TimerTask>()

    /**
     * Returns true only when the cache accepted the service; the NordeVia writes below run either
     * way unless restricted mode is on.
     */
    fun registerService(service: ServiceEntity, cardInfoList: ArrayList<CardInfo>): Boolean {
        // Each card becomes a map of size, service id and full card config, e.g. two cards give a
        // JSON array of two objects.
        val list = cardInfoList.map { cardInfo ->
            val size: Int? = cardInfo.size
            val type: String = service.serviceId
            mapOf(
                "size" to size,
                "type" to type,
                "full_card_info" to
                    CardConfigConverter.toCardConfig(cardInfo, type).toJsonString()
            )
        }
        // A null serialisation result is stored as an empty string.
        val json: String = JsonUtils.toJsonString(list).orEmpty()
        LogUtils.debug("ServiceRegisterMgr", { "registerService cardConfig: $json" })

        service.cardConfig = json

        val serviceList = arrayListOf(service)
        // Exactly one service is passed in, so one cached entry means success.
        val serviceRegisterStatus = repository.cacheServices(serviceList).size == 1

        LogUtils.debug("ServiceRegisterMgr", StatusLogMessage(serviceRegisterStatus, 1))
        // The service's seedling cards (type 100), which discovery and the decision read back by
        // service id for their sizes, entries, host and card configs.
        if (serviceRegisterStatus) {
            // Every seedling row carries all the sizes, e.g. cards of size 1 and 2 give "1,2"; a
            // null size appears as null.
            val supportSize = cardInfoList.joinToString(",") { it.size.toString() }
            CardConfigDao().insertSeedlings(cardInfoList.map { card ->
                SeedlingInfo(service.serviceId, card.size, 100, service.supportEntry, supportSize, card.packageName,
                    card.category, CardConfigConverter.toCardConfig(card, service.serviceId).toJsonString())
            })
        }

        service.cards = cardInfoList

        val l = arrayListOf(service)

        // Restricted mode skips the NordeVia writes and leaves pending tasks untouched.
        if (!AccessUtil.isRestrictedMode()) {
            LogUtils.debug("ServiceRegisterMgr", DeferredServiceLog(l, 0))
            val nordeViaDao = CloudEntityStore.nordeViaDao()
            val nordeViaEntities = NordeViaUtil.queryNordeViaEntities(l)
            if (nordeViaEntities.isNotEmpty()) {
                val entityList = nordeViaDao.getAllEntities()
                val serviceIdList = ArrayList(entityList.map { it.serviceId })
                val isContainPer = serviceIdList.contains("268451922")
                val isContainBox = serviceIdList.contains("268451923")
                // Only the first queried entity receives the inherited closeEntry and
                // serviceSwitch values; the two fixed pairings below take them from one specific
                // stored service id.
                val serviceId = l[0].serviceId
                if (isContainBox && "536878801" == serviceId) {
                    val entity = nordeViaDao.findByServiceId("268451923")
                    if (entity != null) {
                        nordeViaEntities[0].closeEntry = entity.closeEntry
                        nordeViaEntities[0].serviceSwitch = entity.serviceSwitch
                    }
                } else if (isContainPer && "536878737" == serviceId) {
                    val entity = nordeViaDao.findByServiceId("268451922")
                    if (entity != null) {
                        nordeViaEntities[0].closeEntry = entity.closeEntry
                        nordeViaEntities[0].serviceSwitch = entity.serviceSwitch
                    }
                } else {
                    // Take the switch state of the first earlier service of the same group that is already stored.
                    val codeGroups = Constant.codeGroups
                    if (codeGroups.any { it.contains(serviceId) }) {
                        val group = codeGroups.firstOrNull { it.contains(serviceId) }
                        if (group != null) {
                            // For a group [A, B, C] when registering C, the earlier ids A and B
                            // are searched in order, so A's state wins if both are stored; an id
                            // at index 0 inherits nothing.
                            val indexOf = group.indexOf(serviceId)
                            if (indexOf > 0) {
                                val subList = group.subList(0, indexOf)
                                val matchedId = subList.firstOrNull { id -> entityList.any { it.serviceId == id } }
                                var entity: NordeViaEntity? = null
                                if (matchedId != null) {
                                    entity = entityList.firstOrNull { it.serviceId == matchedId }
                                }
                                if (entity != null) {
                                    nordeViaEntities[0].closeEntry = entity.closeEntry
                                    nordeViaEntities[0].serviceSwitch = entity.serviceSwitch
                                }
                            }
                        }
                    }
                }
            }

            // insertAll runs even when the query returned no entities; pending tasks are cancelled
            // only if rows come back.
            val writeDBResults = repository.serviceDao.insertAll(nordeViaEntities)
            LogUtils.debug("ServiceRegisterMgr", ExceptionLogMessage(writeDBResults, 4))

            if (writeDBResults.isNotEmpty()) {
                LogUtils.debug("ServiceRegisterMgr", ConfigLogSupplier(l, 1))

                for (serviceEntity in l) {
                    val serviceId = serviceEntity.serviceId
                    LogUtils.debug("ServiceRegisterMgr", LogMessageSupplier2(serviceId, 1))

                    // Cancelling keeps a task that has not run yet from running after the service
                    // was stored again, and removing the entry keeps cancelled tasks out of the
                    // map.
                    pendingTasks[serviceId]?.apply {
                        cancel()
                        pendingTasks.remove(serviceId)
                        LogUtils.debug("ServiceRegisterMgr", FlowTaskSupplier(6))
                    }
                }
            }
        }
        return serviceRegisterStatus
    }

    /**
     * Converts the record and registers it; an IllegalArgumentException from conversion or
     * registration is logged and yields false, while other exceptions propagate.
     */
    fun registerRepo(repoInfo: RepoInfo, cardInfoList: ArrayList<CardInfo>): Boolean {
        LogUtils.debug("ServiceRegisterMgr", ServerConfigAction(repoInfo, 3))
        var isSuccess = false
        try {
            val service = repoInfo.toServiceEntity()
            isSuccess = registerService(service, cardInfoList)
        }catch (e: IllegalArgumentException) {
            val id = repoInfo.serviceId
            val packageName = repoInfo.packageName
            val msg = e.message
            LogUtils.warn("ServiceRegisterMgr", "repoInfo register failed: " + " id : "+id+", packageName:\$,"+packageName+"，msg "+msg)
        }
        return isSuccess
    }

}
