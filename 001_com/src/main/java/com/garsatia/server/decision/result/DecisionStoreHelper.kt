package com.garsatia.server.decision.result

import android.net.Uri
import cloud.CloudEntityManager
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSystemResultDao
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity
import com.garsatia.server.repository.util.UserDataManager
import com.oplus.ums.common.logger.LogUtils2
import context.AppContextHolder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking

/**
 * Stores the decision results (intent results in decision_result, scene results in
 * scene_decision_result, system results in system_decision_result), keeps the copy that
 * [DecisionProvider] holds in step, and tells the observers of the decision providers when they
 * change. The user data of a stored row (intentSrc, businessData) is kept in UserDataManager's
 * cache and stored encrypted. Written from its callers.
 */
object DecisionStoreHelper {

    private const val TAG = "DecisionStoreHelper"

    /** Key of the intent results held in memory and not yet written (see [flush]). */
    const val store = "store"

    enum class NotifyDecisionResultFrom { DECISION, SCENE_DECISION, OTHER }

    /** When the intent results were last stored (wall clock, ms); the re-notify checks read it. */
    @JvmStatic
    @Volatile
    var intentResultUpdateTime = 0L

    /** When the scene results were last stored (wall clock, ms). */
    @JvmStatic
    @Volatile
    var sceneResultUpdateTime = 0L

    /** Results kept in memory only, by key, until [flush] writes them. */
    private val unsaved = ConcurrentHashMap<String, List<ResultEntity>>()

    /** A change was stored that the observers were not told of yet. */
    private val notifyOwed = AtomicBoolean(false)

    /** In-process listeners (StaticAndDecisionSdk.registerResultObserver) told with the intent results. */
    private val resultObservers = CopyOnWriteArrayList<ListObserver>()

    @JvmStatic
    fun registerObserver(observer: ListObserver) {
        resultObservers.add(observer)
    }

    private val initialized = AtomicBoolean(false)

    /** Loads the stored intent results into [DecisionProvider.allDecisionResult], once. */
    @JvmStatic
    fun initialize() {
        if (!initialized.compareAndSet(false, true)) return
        reloadIntentResults()
        LogUtils2.info(TAG, "initialize, results: ${DecisionProvider.allDecisionResult.size}")
    }

    @JvmStatic
    fun saveIntentResults(results: List<ResultEntity>, hasSkipSaveDB: Boolean) {
        storeDecisionResults(results, hasSkipSaveDB)
        notifyIntentResult(NotifyDecisionResultFrom.DECISION)
    }

    /**
     * The results replace the stored intent results. With [skipSaveDb] they are only held in
     * memory, and [flush] writes them later.
     */
    @JvmStatic
    fun storeDecisionResults(results: List<ResultEntity>, skipSaveDb: Boolean) {
        LogUtils2.info(TAG, "storeDecisionResults size=${results.size}, skipSaveDb=$skipSaveDb")
        replaceMemory(results)
        intentResultUpdateTime = System.currentTimeMillis()
        if (skipSaveDb) {
            unsaved[store] = results.toList()
        } else {
            unsaved.remove(store)
            writeIntentResults(results)
        }
        notifyOwed.set(true)
    }

    /** Writes the intent results held in memory only, if any. */
    @JvmStatic
    fun flush() {
        val results = unsaved.remove(store) ?: return
        LogUtils2.info(TAG, "flush size=${results.size}")
        writeIntentResults(results)
    }

    @JvmStatic
    fun saveSceneResults(results: List<SceneResultEntity>) {
        LogUtils2.info(TAG, "saveSceneResults size=${results.size}")
        results.forEach { entity ->
            UserDataManager.putCachedValue(3, UserDataManager.createSceneKey(entity, "intentSrc"), entity.intentSrc)
            UserDataManager.putCachedValue(3, UserDataManager.createSceneKey(entity, "businessData"), entity.businessData)
        }
        CloudEntityManager.init()
        runBlocking { DecisionStoreHelperStoreSceneResultClosure3x4(results, CloudEntityManager.sceneResultDao)(this) }
        sceneResultUpdateTime = System.currentTimeMillis()
        notifyOwed.set(true)
        notifySceneResult(NotifyDecisionResultFrom.SCENE_DECISION)
    }

    /**
     * Stores the system results: a row that is stored already is updated, the others are added.
     * Answers 0 when all are stored, 2 when there is nothing to store, 5 when storing failed.
     */
    @JvmStatic
    fun start(systemResults: List<SystemResultEntity>): Int {
        if (systemResults.isEmpty()) return 2
        systemResults.forEach { entity ->
            UserDataManager.putCachedValue(1, UserDataManager.createSystemResultKey("intentSrc", entity), entity.intentSrc)
            UserDataManager.putCachedValue(
                1, UserDataManager.createSystemResultKey("businessData", entity), entity.businessData
            )
        }
        CloudEntityManager.init()
        val dao = CloudEntityManager.systemResultDao()
        val key: (SystemResultEntity) -> Pair<String?, String?> = { it.serviceId to it.serviceInstanceId }
        val storedKeys = dao.getAllSystemResults().orEmpty().map(key).toSet()
        val (existing, added) = systemResults.partition { key(it) in storedKeys }
        runBlocking {
            if (existing.isNotEmpty()) {
                existing.forEach { entity ->
                    entity.intentSrc =
                        UserDataManager.getDecryptedCachedValue(1, UserDataManager.createSystemResultKey("intentSrc", entity))
                    entity.businessData = UserDataManager.getDecryptedCachedValue(
                        1, UserDataManager.createSystemResultKey("businessData", entity)
                    )
                    entity.encryptMark = 1
                }
                if (dao.updateSystemResults(existing) < existing.size) {
                    DecisionStoreHelperInsertWhenUpdateClosure2(existing)(this)
                }
            }
            if (added.isNotEmpty()) DecisionStoreHelperStoreSystemResultClosure4(true to added, dao)(this)
        }
        val nowStored = dao.getAllSystemResults().orEmpty().map(key).toSet()
        if (!systemResults.all { key(it) in nowStored }) return 5
        notifyResultChanged()
        return 0
    }

    /** Deletes the system results of the services that the end intents name; answers the count. */
    @JvmStatic
    fun deleteSystemDecision(serviceIds: List<String>, endIntents: List<Any?>, infos: Map<String, Any?>): Int {
        LogUtils2.info(TAG, "deleteSystemDecision $serviceIds for ${endIntents.size} intents, known ${infos.keys}")
        if (serviceIds.isEmpty()) return 0
        CloudEntityManager.init()
        val count = CloudEntityManager.systemResultDao().deleteSystemResultsByIds(serviceIds)
        if (count > 0) notifyResultChanged()
        return count
    }

    /**
     * Deletes the system results stored in an earlier boot: their boot time lies after the time
     * since this boot. Answers the count.
     */
    @JvmStatic
    fun deleteBootExpiredItems(dao: SafeSystemResultDao, elapsedRealtime: Long, from: String): Int {
        val expired = dao.getAllSystemResults().orEmpty().filter { it.systemStartBootTime > elapsedRealtime }
        if (expired.isEmpty()) return 0
        val count = dao.deleteSystemResults(*expired.toTypedArray())
        LogUtils2.info(TAG, "$from deleteBootExpiredItems, deleteNum: $count")
        if (count > 0) notifyOwed.set(true)
        return count
    }

    /** Closes a system service: its results get [createTime] as create time, or all of them go. */
    @JvmStatic
    fun closeSystemService(createTime: Long?, serviceId: String) {
        CloudEntityManager.init()
        val dao = CloudEntityManager.systemResultDao()
        val count = if (createTime == null) {
            dao.deleteSystemResultsByIds(listOf(serviceId))
        } else {
            dao.updateCreateTimeByServiceId(createTime, serviceId)
        }
        LogUtils2.info(TAG, "closeSystemService $serviceId, deleteNum: $count")
        if (count > 0) notifyResultChanged()
    }

    /** Removes the intent results of the given card types (their hosts are gone). */
    @JvmStatic
    fun removeDecisionResultsByCardTypeList(cardTypes: List<String>) {
        deleteServiceCardConfigsIfNeeded(cardTypes, null)
    }

    /**
     * Removes the intent results of the given card types, when [createdUntil] (wall clock, ms: the
     * moment their host died) is given only those created at or before it, and tells the observers
     * if any went.
     */
    @JvmStatic
    fun deleteServiceCardConfigsIfNeeded(cardTypeList: List<String>, createdUntil: Long?) {
        CloudEntityManager.init()
        val dao = CloudEntityManager.resultDao()
        val doomed: (ResultEntity) -> Boolean = {
            it.cardType.toString() in cardTypeList && (createdUntil == null || it.createTime <= createdUntil)
        }
        val rows = dao.getAll().orEmpty().filter(doomed)
        val removedInMemory = DecisionProvider.allDecisionResult.removeIf(doomed)
        if (rows.isEmpty() && !removedInMemory) return
        val count = if (rows.isEmpty()) 0 else dao.deleteEntities(rows)
        LogUtils2.info(TAG, "deleteServiceCardConfigsIfNeeded $cardTypeList, deleteNum: $count")
        notifyDecisionResult(NotifyDecisionResultFrom.OTHER)
    }

    /** Re-reads the stored intent results into memory, before the observers are told. */
    @JvmStatic
    fun updateDecisionResult(from: NotifyDecisionResultFrom) {
        LogUtils2.info(TAG, "updateDecisionResult from $from")
        reloadIntentResults()
    }

    @JvmStatic
    fun refreshDecisionResult() {
        reloadIntentResults()
        notifyDecisionResult(NotifyDecisionResultFrom.OTHER)
    }

    /** The services the user chose changed: the entrances query the results again. */
    @JvmStatic
    fun onUserSelectedServiceChanged() {
        notifyDecisionResult(NotifyDecisionResultFrom.OTHER)
    }

    /** Asks the entrances to query the scene results again. */
    @JvmStatic
    fun requestReQuery() {
        notifySceneResult(NotifyDecisionResultFrom.OTHER)
    }

    /** Deletes every stored decision result (the main switch went off). */
    @JvmStatic
    fun clearResults() {
        clearCache()
        CloudEntityManager.init()
        val count = CloudEntityManager.resultDao().clear() +
            CloudEntityManager.sceneResultDao.clear() +
            CloudEntityManager.systemResultDao().clearSystemResults()
        LogUtils2.info(TAG, "clearResults, deleteNum: $count")
        notifyDecisionResult(NotifyDecisionResultFrom.OTHER)
    }

    /** Drops the results held in memory. */
    @JvmStatic
    fun clearCache() {
        unsaved.clear()
        DecisionProvider.allDecisionResult.clear()
    }

    /** Drops the results held in memory and tells the entrances, which query them again. */
    @JvmStatic
    fun clearAll() {
        clearCache()
        notifyDecisionResult(NotifyDecisionResultFrom.OTHER)
    }

    /** Drops the results held in memory under [key] without writing them. */
    @JvmStatic
    fun remove(key: String) {
        unsaved.remove(key)
    }

    @JvmStatic
    fun needNotify(): Boolean = notifyOwed.get()

    @JvmStatic
    fun notifyResultChanged() {
        notifyDecisionResult(NotifyDecisionResultFrom.OTHER)
    }

    @JvmStatic
    fun notifyDecisionResult(from: NotifyDecisionResultFrom) {
        notifyIntentResult(from)
        notifySceneResult(from)
    }

    @JvmStatic
    fun notifyIntentResult(from: NotifyDecisionResultFrom) {
        notify(DecisionProvider.DECISION_URI, from)
        resultObservers.forEach { it.onListChanged(ArrayList(DecisionProvider.allDecisionResult)) }
    }

    @JvmStatic
    fun notifySceneResult(from: NotifyDecisionResultFrom) {
        notify(SceneDecisionProvider.SCENE_DECISION_URI, from)
    }

    private fun notify(uri: Uri, from: NotifyDecisionResultFrom) {
        LogUtils2.info(TAG, "notify $uri from $from")
        notifyOwed.set(false)
        AppContextHolder.appContext.contentResolver.notifyChange(uri, null)
    }

    private fun replaceMemory(results: List<ResultEntity>) {
        val all = DecisionProvider.allDecisionResult
        synchronized(all) {
            all.clear()
            all.addAll(results)
        }
    }

    private fun reloadIntentResults() {
        CloudEntityManager.init()
        replaceMemory(CloudEntityManager.resultDao().getAll().orEmpty())
    }

    private fun writeIntentResults(results: List<ResultEntity>) {
        val rows = results.map { entity ->
            entity.copy().apply {
                intentSrc = protect(1, UserDataManager.createResultKey("intentSrc", entity, true), entity.intentSrc)
                businessData =
                    protect(1, UserDataManager.createResultKey("businessData", entity, true), entity.businessData)
                encryptMark = 1
            }
        }
        CloudEntityManager.init()
        val dao = CloudEntityManager.resultDao()
        dao.clear()
        LogUtils2.info(TAG, "storeDecisionResults: insertAll = ${dao.insertAll(rows).size}")
    }

    /** Keeps the plain value in UserDataManager's cache and answers the value to store. */
    private fun protect(type: Int, key: String, value: String?): String? {
        UserDataManager.putCachedValue(type, key, value)
        return UserDataManager.getDecryptedCachedValue(type, key)
    }
}
