/*
 * Fetches key trip records from a content provider and turns the provider's change notifications
 * into ChangeNotifier callbacks. queryKeySchedule calls the provider, parses the JSON "cards"
 * array into KeySchedule objects and keeps only those whose serviceId is in
 * GroupManager.trainFlightServiceIds. When the first observer registers, onActive attaches
 * selfObserver to longLifecycleUri, and when the last one leaves, onInactive detaches it. On each
 * change selfObserver queries again, compares the result with the cached keySchedules, notifies
 * observers only when they differ and then caches the new list.
 */
package app.teltavel.sync

import android.database.ContentObserver
import android.net.Uri
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.utils.CommonUtils2
import app.log.AppLogger
import org.json.JSONArray
import org.json.JSONObject

// 场景服务类，用于获取场景服务数据和观察数据变化
class SceneServiceCaller : ChangeNotifier() {

    /**
     * This is the last list that selfObserver saw. It stays null until the first change and is
     * then treated as empty, so a first query that returns a non-empty list counts as a change.
     */
    @JvmField
    var keySchedules: List<KeySchedule>? = null

    companion object {
        @JvmField
        val baseUri: Uri = Uri.parse("content://com.oplus.sceneservice.data.center")
        @JvmField
        val longLifecycleUri: Uri = Uri.parse("content://com.oplus.sceneservice.data.center/longlifecycle")
        /**
         * 查询场景服务的关键行程数据
         */
        @JvmStatic
        fun queryKeySchedule(): List<KeySchedule> {
            AppLogger.d("SceneServiceCaller", "getKeyScheduleFromSS")
            // Records are collected here and filtered by serviceId only after the try block.
            // Records added before a failure are therefore still filtered and returned.
            val keySchedules = mutableListOf<KeySchedule>()
            try {
                // If the provider client cannot be acquired, the ?. chain skips the block and an
                // empty list is returned. The use call closes the client afterward.
                UmsEnv.applicationContext.contentResolver?.acquireUnstableContentProviderClient(baseUri)?.use {
                    val bundle = it.call("query_persistency_card", null, null)
                    // A missing bundle or "result" string returns from the whole function at once,
                    // which also skips the serviceId filter.
                    val result = bundle?.getString("result") ?: return emptyList()
                    val jsonObject = JSONObject(result)
                    AppLogger.d("SceneServiceCaller", "getKeyScheduleFromSS, resultJson: $jsonObject")
                    val cards = jsonObject.getString("cards")
                    val keyScheduleArray = JSONArray(cards)
                    // A missing field or a field of the wrong type throws JSONException. The catch
                    // below handles it, and the loop stops at that record.
                    for (i in 0 until keyScheduleArray.length()) {
                        val record = keyScheduleArray.getJSONObject(i)
                        val key = record.getString("init")
                        val serviceId = record.getString("serviceId")
                        val tripId = record.getString("tripId")
                        val tripType = record.getString("tripType")
                        val departureTime = record.getLong("departureTime")
                        keySchedules.add(KeySchedule(key, departureTime, serviceId, tripId, tripType))
                    }
                    AppLogger.d("SceneServiceCaller", "getKeyScheduleFromSS, result: ${keySchedules.map { "${it.serviceId}_${it.id}" }}")
                }
            } catch (e: Throwable) {
                AppLogger.error("SceneServiceCaller","getKeyScheduleFromSS error: ${e.message}")
            }
            // 过滤掉非列车服务id
            return keySchedules.filter { it.serviceId in GroupManager.trainFlightServiceIds }
        }


        /**
         * 判断场景服务是否支持 AI 简报
         */
        @JvmStatic
        fun isSupportBrief(): Boolean {
            return try {
                // A null or non-numeric metadata value makes the cast throw, so the catch returns
                // false. Only a value of exactly 1 returns true.
                val isSupport =( ( CommonUtils2.getMetaDataValue(UmsEnv.applicationContext, 0, "com.coloros.sceneservice", "com.oplus.sceneservice.support_ai_brief") as Number).toInt() == 1)
                AppLogger.d("SceneServiceCaller","isSceneServiceSupportBrief:$isSupport")
                isSupport
            } catch(e : Throwable) {
                AppLogger.error("SceneServiceCaller","isSceneServiceSupportBrief:$e")
                false
            }
        }
    }

    @JvmField
    val selfObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            AppLogger.d(getTag(),"getKeyScheduleFromSS onChange")
            // This locks the same monitor as the @Synchronized register and unregister methods.
            // Overlapping callbacks are serialized, and the compare-then-store on keySchedules
            // cannot interleave.
            synchronized(this@SceneServiceCaller) {
                AppLogger.d(getTag(),"onChange in")
                val keySchedule = queryKeySchedule()
                val tempSchedule = keySchedules ?: emptyList()
                // This checks membership in both directions, so order and repeats are ignored. For
                // example, cached [A,B] against new [B,A] counts as unchanged, but new [A] counts
                // as changed.
                val checkIsTargetChanged = !(keySchedule.containsAll(tempSchedule) && tempSchedule.containsAll(keySchedule))
                AppLogger.d(getTag(), "getKeyScheduleFromSS checkIsTargetChanged = $checkIsTargetChanged")
                if (checkIsTargetChanged) {
                    // 通知观察者数据已变化
                    notifyChange()
                }
                // This is assigned after notifyChange, so observers that read keySchedules inside
                // onChange still see the previous list.
                keySchedules = keySchedule
            }
        }
    }

    override fun getTag(): String {
        return "SceneServiceCaller"
    }


    // 注册时监听内容的变化
    override fun onActive() {
        AppLogger.d(getTag(),"registerContentObserver uri:$longLifecycleUri")
        try {
            // Passing false means only changes to this exact URI are delivered, not changes to its
            // descendants.
            UmsEnv.applicationContext.contentResolver.registerContentObserver(longLifecycleUri, false, selfObserver)
            AppLogger.d(getTag(), "registerSelfObserver: Successfully registered observer")
        } catch (e: Throwable) {
            AppLogger.error(getTag(), "registerSelfObserver: Failed to register observer, error: ${e.message}")
        }
    }

    // 注销时取消监听
    override fun onInactive() {
        AppLogger.d(getTag(),"unRegisterSelfObserver $selfObserver")
        try {
            UmsEnv.applicationContext.contentResolver.unregisterContentObserver(selfObserver)
            AppLogger.d(getTag(), "unRegisterSelfObserver: Successfully unregistered observer")
        } catch (e: Throwable) {
            AppLogger.error(getTag(), "unRegisterSelfObserver: Failed to unregister observer, error: ${e.message}")
        }
    }
}
