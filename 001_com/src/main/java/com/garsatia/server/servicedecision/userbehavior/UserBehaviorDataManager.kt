/*
 * Takes batches of user card events from ContentValues, reports some of them as tracking events,
 * filters the batch and hands the rest to an uploader as intent events. userEvent parses the
 * batchIntent JSON and schedules forced re-registration for qualifying entries. It then walks the
 * list once, tracking codes 3 and 6 while dropping disallowed codes and entries whose ok is set
 * but not 1. The filtered list is converted on an IO coroutine by processUserEvent. A shared lock
 * serialises the re-register calls and the conversions.
 */
package com.garsatia.server.servicedecision.userbehavior

import android.content.ContentValues
import com.google.gson.reflect.TypeToken
import com.oplus.ums.common.track.TrackUtil
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.common.utils.OnetVersionUtil
import com.garsatia.server.content.discover.discover.ServiceListLogger
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.userbehavior.breeno.BreenoSwitchSettingObserver
import com.garsatia.server.servicedecision.userbehavior.bean.UserCardInfo
import com.garsatia.server.servicedecision.userbehavior.utils.fromJsonModel
import app.event.CardAction2
import app.event.UserIntentEvent
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import executor.ExecutorProvider
import context.AppContextHolder

class UserBehaviorDataManager {
    /**
     * Only the onRegister and processUserEvent blocks take this lock, so on one instance those two
     * never run at the same time.
     */
    private val lock = Object()

    // 处理用户行为数据
    private fun processUserEvent(userCardInfoList: List<UserCardInfo>?) {
        // userEvent never passes null here, because it returns early on a missing list and passes
        // a toList copy.
        userCardInfoList ?: run {
            LogUtils.warn(TAG, "processUserEvent userCardInfoList is null")
            return
        }

        val domainEventList: ArrayList<UserIntentEvent> = arrayListOf()
        for (userCardInfo in userCardInfoList) {
            val garsatiaIntent = userCardInfo.intent.fromJsonModel<GarsatiaIntent>()
            // Each card maps one to one onto an event; entryType feeds feedbackEntry and ok feeds
            // feedbackCode.
            val userIntentEvent = UserIntentEvent(
                eventCode = userCardInfo.eventCode,
                intent = garsatiaIntent,
                serviceId = userCardInfo.serviceId,
                sceneId = userCardInfo.sceneId,
                serviceLevel = userCardInfo.serviceLevel,
                cardSleeveType = userCardInfo.cardSleeveType,
                serviceInstanceId = userCardInfo.serviceInstanceId,
                feedbackEntry = userCardInfo.entryType,
                supportEntry = userCardInfo.supportEntry,
                serviceInstanceIds = userCardInfo.serviceInstanceIds,
                feedbackTimestamp = userCardInfo.timeStamp,
                feedbackType = userCardInfo.feedbackType,
                feedbackCode = userCardInfo.ok,
                reason = userCardInfo.reason,
                intentFeedbackType = userCardInfo.intentFeedbackType,
            )
            domainEventList.add(userIntentEvent)
        }
        // An empty result, such as a batch where every entry was filtered out, sends nothing; a
        // null uploader also drops the batch silently.
        if (domainEventList.isNotEmpty()) {
            ServiceListLogger.logServiceList("###Send User Behavior Data: ", domainEventList, TAG)
            uploader?.onDomainsUpdated(domainEventList)
        }
    }

    // breeno意图切换开关状态
    val breenoSwitchWatch: BreenoSwitchWatch

    /**
     * Assigned from outside; while it is null, both converted batches and forced re-registration
     * are skipped.
     */
    var uploader: UserBehaviorListener? = null

    init {
        OnetVersionUtil.init(AppContextHolder.getApplication())
        breenoSwitchWatch = BreenoSwitchWatch()
    }

    fun isBreenoEnabled(): Boolean {
        return BreenoSwitchSettingObserver.getInstance().getMasterSwitch(false)
    }

    /**
     * 获得用户行为上报事件
     *
     * @param batchValues 包含 batchIntent 列表的 ContentValues
     */
    fun userEvent(batchValues: ContentValues) {
        // A missing batchIntent key yields null, and the call returns after a warning before any
        // tracking or upload.
        val userCardInfoList: ArrayList<UserCardInfo>? =
            if (batchValues.containsKey("batchIntent")) {
                val traceData = batchValues.getAsString("batchIntent")
                // The TypeToken keeps the generic list type, so Gson reads the JSON as
                // UserCardInfo objects rather than raw maps.
                val type: Type? = object : TypeToken<ArrayList<UserCardInfo?>?>() {}.type
                traceData.fromJsonModel<ArrayList<UserCardInfo>>(type!!)
            } else {
                null
            }
        if (userCardInfoList == null) {
            LogUtils.warn(TAG, "userCardInfoList is null")
            return
        }
        // eventCode 5 且带入口类型时强制重发
        for (userCardInfo in userCardInfoList) {
            // Each entry with eventCode 5 and a nonzero entryType launches its own coroutine, so
            // two such entries call onRegister twice. This runs before filtering, so it happens
            // even for entries removed later.
            if (userCardInfo.eventCode == 5 && userCardInfo.entryType != 0) {
                GlobalScope.launch(ExecutorProvider.governDefaultDispatcher()) {
                    synchronized(lock) {
                        LogUtils.info(TAG, "Force Resend entryType: ${userCardInfo.entryType}")
                        uploader?.onRegister()
                    }
                }
            }
        }

        val iterator = userCardInfoList.iterator()
        while (iterator.hasNext()) {
            val userCardInfo: UserCardInfo = iterator.next()
            val isAllowEvent: Boolean =
                userCardInfo.eventCode in CardAction2.ALLOWED_LIST
            // The removed flag stops a second iterator.remove on an entry that fails both the
            // allow check and the ok check; a second remove would throw IllegalStateException.
            var removed = false
            if (!isAllowEvent) {
                iterator.remove()
                removed = true
            }
            // 不推荐相关事件上报埋点
            if (userCardInfo.eventCode == 3 ||
                userCardInfo.eventCode == 6
            ) {
                // Tracking needs a non-null feedbackType and still runs for entries just removed
                // as disallowed.
                userCardInfo.feedbackType?.let { _ ->
                    val garsatiaIntent: GarsatiaIntent? = userCardInfo.intent.fromJsonModel<GarsatiaIntent>()
                    // When the intent does not parse, intent_id and policy are both sent as empty
                    // strings.
                    val (intentId, policy) = if (garsatiaIntent != null) {
                        Pair(garsatiaIntent.intentId.toString(), garsatiaIntent.policyName)
                    } else {
                        Pair("", "")
                    }
                    var feedbackReason = userCardInfo.reason
                    // A reason that is null, empty or exactly "[]" becomes empty; for example "[]"
                    // strips to nothing, while "[a]" is kept whole.
                    if (feedbackReason.isNullOrEmpty() || feedbackReason.removeSurrounding("[", "]")
                            .isEmpty()
                    ) {
                        feedbackReason = ""
                    }
                    // host_id and entrance_type carry the same entryType; nullable fields such as
                    // cardType appear as the text null through the templates.
                    val reqParams = mapOf(
                        "host_id" to "${userCardInfo.entryType}",
                        "service_id" to userCardInfo.serviceId,
                        "intent_id" to intentId,
                        "policy" to policy,
                        "card_type" to "${userCardInfo.cardType}",
                        "entrance_type" to "${userCardInfo.entryType}",
                        "feedback_type" to "${userCardInfo.feedbackType?.toInt()}",
                        "intent_feedback_type" to "${userCardInfo.intentFeedbackType}",
                        "feedback_reason" to feedbackReason,
                        "feedback_result" to "${userCardInfo.ok}",
                        "pos" to "${userCardInfo.finalRank}",
                        "upload_timestamp" to "${userCardInfo.timeStamp}",
                    )

                    LogUtils.debug(TAG) {
                        "send BigDataLogEvent reqParams: $reqParams"
                    }

                    TrackUtil.trackEvent(
                        context = AppContextHolder.getContext(),
                        eventId = "group_card_child_unrecommended_action",
                        data = reqParams,
                    )
                }
            } else {
                LogUtils.debug(TAG) {
                    "skip BigDataLogEvent eventCode: ${userCardInfo.eventCode}"
                }
            }
            // A null ok keeps the entry; only a set value other than 1, such as 0, drops it.
            if (userCardInfo.ok != null &&
                userCardInfo.ok != 1
            ) {
                LogUtils.info(
                    TAG,
                    "userCardInfo.ok is not ture ignore for$userCardInfo"
                )
                if (!removed) {
                    iterator.remove()
                }
            }
        }

        // Conversion and upload run off the caller's thread, and the toList snapshot is taken
        // inside the lock when the coroutine runs.
        CoroutineScope(Dispatchers.IO).launch {
            synchronized(lock) {
                processUserEvent(userCardInfoList.toList())
            }
        }
        OnetVersionUtil.init(AppContextHolder.getApplication())

    }

    // 状态 1002 时延迟注册行为数据提供方
    fun onMetaMgrStatusChanged(status: Int) {
        LogUtils.info(TAG, "onMetaMgrStatusChanged $status")
        if (status == 1002) {
            CoroutineScope(Dispatchers.IO).launch {
                delay(5000L)
                LogUtils.info(TAG, "registerBehaviorDataProviderProxy")
                LogUtils.warn(TAG, "cloudDataProviderClient is null")
            }
        }
    }

    companion object {
        private const val TAG = "UserBehaviorDataManager"

        @Volatile
        private var instance: UserBehaviorDataManager? = null
        fun getInstance(): UserBehaviorDataManager {
            LogUtils.debug(TAG) {
                "getInstance"
            }
            // The volatile read skips the lock once the instance exists, and the second check
            // inside the lock stops two threads from both constructing one.
            return instance ?: synchronized(this) {
                instance ?: UserBehaviorDataManager().also { instance = it }
            }
        }
    }
}
