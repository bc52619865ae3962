package com.garsatia.server.servicedecision.decisionmanager

import com.garsatia.server.common.utils.AccountClientHub
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.decisionmanager.utils.SubdomainSwitchHelper
import com.garsatia.server.servicedecision.intentmanager.IntentDiscoverResult
import com.garsatia.server.servicedecision.intentmanager.IntentManager
import com.oplus.onet.mmsdk.utils.SdkUtils
import decision3.DecisionResultManager
import discover.DiscoverResult2
import context.AppContextHolder
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap

class ServiceDecisionManager {

    private var intentManager: IntentManager? = null

    private var seqId: Int = 0

    private var currentServiceId: String? = null

    private var pendingId: String? = null

    private var isSceneDataChanged: Boolean = false

    private var intentGuaranteeChecked: Boolean = false

    private var fullGuaranteeDone: Boolean = false

    private var allIntentsFoundService: Boolean = false

    private var active: Boolean = false

    private var timer: Timer? = null

    private var fullGuaranteed: Boolean = false

    private var pendingFlag: Boolean = false

    private var lastCheckTime: Long = 0L

    private val intentTimestamps: ConcurrentHashMap<String, Long> = ConcurrentHashMap()

    suspend fun checkEmptyDiscoverResult(discoverResults: List<DiscoverResult2>?, intentResults: List<IntentDiscoverResult<GarsatiaIntent>>?, resultIdMap: MutableMap<String, Int>) {
        if (!fullGuaranteeDone && !intentGuaranteeChecked) {
            // Only intent results without a scene id count here; a null list is treated the same
            // as an empty one by the check below.
            val intentResult = intentResults?.filter { !SdkUtils.isNotEmpty(it.item.sceneId) }
            val discoverBean = discoverResults?.firstOrNull { !SdkUtils.isNotEmpty(it.sceneId) }
            // Fires only when a scene-less discover result lists intents but no matching intent
            // result came back, and at most once while intentGuaranteeChecked stays false.
            if (discoverBean != null && discoverBean.intentList.isNotEmpty() && (intentResult?.isEmpty() != false)) {
                LogUtils2.d(TAG, "checkEmptyDiscoverResult: discoverResult of intentList is null, do guaranteed")
                addGuaranteedServices(resultIdMap, discoverBean.intentList)
                intentGuaranteeChecked = true
            }
        }
        // Scene guarantee runs at most once; isSceneDataChanged is set after the first full scene
        // fallback and never reset in this class.
        if (!isSceneDataChanged) {
            val sceneResult = intentResults?.filter { SdkUtils.isNotEmpty(it.item.sceneId) }
            val discoverBean = discoverResults?.filter { SdkUtils.isNotEmpty(it.sceneId) }
            // A null sceneResult counts as empty because null != false is true.
            if (discoverBean != null && hasEmptyResults(discoverBean) && (sceneResult?.isEmpty() != false)) {
                LogUtils2.d(TAG, "checkEmptyDiscoverResult: discoverResult of sceneList is null, do guaranteed")
                doFullSceneGuaranteed()
                isSceneDataChanged = true
            }
        }
    }

    suspend fun checkoutIntentResultTimeout(intentItems: List<GarsatiaIntent>): Boolean {
        // Elapsed time since the last intent result update, in milliseconds; a later stored time
        // gives a negative value and takes the first branch.
        val timeExtra = System.currentTimeMillis() - DecisionStoreHelper.intentResultUpdateTime
        // less than 5 minutes since the last update
        if (timeExtra < 300000L) {
            LogUtils2.i(TAG, "checkoutIntentResultTimeout: The timeout time is less than the minimum value, not re-notify ")
            return false
        }
        // up to 1 hour since the last update
        if (timeExtra <= 3600000L) {
            LogUtils2.i(TAG, "checkoutIntentResultTimeout: Need to re-notify")
            return true
        }
        // Past one hour: nothing is re-notified, and an empty intent list falls back to the full
        // guarantee instead of a re-decision.
        if (intentItems.isEmpty()) {
            LogUtils2.i(TAG, "checkoutIntentResultTimeout: guaranteed, not re-notify")
            doFullGuaranteed()
            return false
        }
        LogUtils2.i(TAG, "checkoutIntentResultTimeout: re-decision, not re-notify")
        sendIntentList(intentItems)
        return false
    }

    suspend fun checkoutSceneResultTimeout(sceneResultList: List<DiscoverResult2>): Boolean {
        // Same 5-minute and 1-hour windows as the intent check, measured from the scene result
        // update time.
        val timeExtra = System.currentTimeMillis() - DecisionStoreHelper.sceneResultUpdateTime
        // less than 5 minutes since the last update
        if (timeExtra < 300000L) {
            LogUtils2.i(TAG, "checkoutSceneResultTimeout: The timeout time is less than the minimum value, not re-notify ")
            return false
        }
        // up to 1 hour since the last update
        if (timeExtra <= 3600000L) {
            LogUtils2.i(TAG, "checkoutSceneResultTimeout: Need to re-notify")
            return true
        }
        if (sceneResultList.isEmpty()) {
            LogUtils2.i(TAG, "checkoutSceneResultTimeout: guaranteed, not re-notify")
            doFullSceneGuaranteed()
            return false
        }
        LogUtils2.dLazy(TAG) { "checkoutSceneResultTimeout: re-decision, not re-notify" }
        // Set before sending so the intent-level guarantee in checkEmptyDiscoverResult is skipped
        // once a scene re-decision has run.
        fullGuaranteeDone = true
        sendSceneListInternal(sceneResultList)
        return false
    }

    suspend fun doFullGuaranteed() {
        LogUtils2.d(TAG, "doFullGuaranteed ...")

        // Without the decoupled mode the guarantee does nothing, and fullGuaranteed stays
        // unchanged.
        if (!AccountClientHub.isDecoupleMetis(AppContextHolder.getContext())) {
            LogUtils2.w(TAG, "doFullGuaranteed but isDecoupleMetis false return")
            return
        }

        // Empty intent and scene inputs ask for the default service set, still excluding
        // switched-off subdomains.
        val resultList: List<ResultEntity> =
            decideIntentServices(emptyList(), emptyList(), SubdomainSwitchHelper.getSubdomainOffList())
        DecisionResultManager.getInstance().updateIntentDecisionResult(resultList, false)
        LogUtils2.i(
            TAG,
            "doFullGuaranteed seqId:" + seqId + " services:" + resultList.map { it.serviceId } + " updateIntentDecisionResult <------"
        )
        fullGuaranteed = true
    }

    suspend fun addGuaranteedServices(resultIdMap: MutableMap<String, Int>, intentItems: List<GarsatiaIntent>) {
        LogUtils2.w(TAG, "find Services action:[${intentItems.map { it.action }}] is empty addGuaranteedServices")
        for (intentBean in intentItems) {
            // Every intent here is marked with code 2 under an "intentId:" key before the full
            // guarantee runs; an existing entry for the same intent is overwritten.
            resultIdMap["intentId:" + intentBean.intentId] = 2
        }
        doFullGuaranteed()
    }

    companion object {
        private const val TAG = "ServiceDecisionManager"

        @Volatile
        private var instance: ServiceDecisionManager? = null

        fun getInstance(): ServiceDecisionManager {
            // Double-checked locking; @Volatile makes the instance written inside the lock visible
            // to callers that skip the lock.
            return instance ?: synchronized(this) {
                instance ?: ServiceDecisionManager().also { instance = it }
            }
        }
    }
}
