/*
 * Handles intent requests from calling packages. A caller passes if it is in the entrance
 * whitelist or in the local service-info table. For each JSON intent entry, game actions may be
 * dropped depending on two cached meta-data flags, and an entry is also dropped if the same action
 * and service instance repeat within one second. The remaining array goes to StaticAndDecisionSdk
 * on a scheduled thread. All state lives in the companion object and is shared by the one instance
 * from getInstance: the meta-data flags, and intentMap, which is guarded by synchronized.
 */
package com.oplus.ums.content.intent

import android.app.PendingIntent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.oplus.ums.common.entrance.filterEntrances
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2.LogFacade
import com.oplus.ums.common.thread.ThreadPools
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.content.servicecore.StaticAndDecisionSdk
import com.garsatia.server.repository.support.ServiceIdResolver
import com.garsatia.server.repository.util.OcsCacheHelper
import intent.IntentProviderHelper
import seedling.SeedlingIntent
import context.AppContextHolder
import org.json.JSONArray
import org.json.JSONObject
import cloud.CloudEntityManager
import garsatia.app.bean.Entrance

/**
 * The constructor is private, so the only instance comes from getInstance, and every mutable field
 * it uses sits in the companion.
 */
class IntentProviderManager private constructor() {

    /**
     * 事件异步发送
     */
    private fun asyncSendIntent(extras: Bundle?) {
        LogFacade.d(TAG, "asyncSendIntent")
        // The caller's Binder call returns before delivery, because
        // StaticAndDecisionSdk.sendIntents runs later on the thread pool, using the extras that
        // handleReceivedIntent rewrote.
        ThreadPools.executeScheduled {
            LogFacade.printLog(10, TAG, "asyncSendIntent start.")
            StaticAndDecisionSdk.sendIntents(extras)
        }
    }

    /**
     * 校验通用操作
     */
    private fun checkPackage(callingPackageName: String?, extras: Bundle?): Bundle? {
        // Returns null when the caller passes, which tells cancelIntent to go on; a rejected
        // caller gets an error PendingIntent callback and a Bundle with result 0.
        if (checkPackageIsIllegal(callingPackageName)) {
            // 发送错误回调，通知调用方
            sendErrorCallbackWithPendingIntent(extras)
            val bundle = Bundle()
            bundle.putInt("result", 0)
            LogFacade.printLog(10, TAG, "handleSystemService $callingPackageName not exists in serviceInfo table")
            return bundle
        }
        return null
    }

    /**
     * 校验包名
     *
     * @param callingPackageName
     * @return true 未通过包名检查，false通过包名检查
     */
    private fun checkPackageIsIllegal(callingPackageName: String?): Boolean {
        // A caller is rejected only if it is absent from both sources. A null package skips the
        // table lookup, so it passes only if the whitelist holds null.
        val pkgNotExistsInWhiteList = !Entrance.values().filterEntrances().contains(callingPackageName)
        var pkgNotExistsInStaticManagerLocal = true
        if (callingPackageName != null) {
            CloudEntityManager.init()
            // 从本地表数据校验
            val serviceIdResolver = ServiceIdResolver()
            // CloudEntityManager.init runs before every table lookup, not once, so each check goes
            // through it.
            val serviceInfoList = serviceIdResolver.serviceInfoDao.getServiceIdsByName(callingPackageName)
            // A null or empty list from the DAO both count as the package being absent from the
            // table.
            pkgNotExistsInStaticManagerLocal = serviceInfoList.isNullOrEmpty()
            // 这里只是打印，方便排查
            if (pkgNotExistsInStaticManagerLocal) {
                val state = AppContextHolder.lifeManager().state
                val size = serviceInfoList!!.size
                val loaded = AppContextHolder.lifeManager().isWhiteInfoLoaded
                val grantedEntries = OcsCacheHelper.getGrantedEntries()
                LogUtils.warnPrefixed("StaticAndDecisionSdk",
                "state:$state white info size:$size " +
                "\nwhite info is loaded:$loaded \nocs data: $grantedEntries")
            }
        }
        LogFacade.printLog(10, TAG, "checkPackageIsLegal,pkgName:${callingPackageName},"
            + "pkgNotExistsInWhiteList:${pkgNotExistsInWhiteList},"
            + "pkgNotExistsInStaticManagerLocal:${pkgNotExistsInStaticManagerLocal}"
        )
        // 两者都不存在才视为非法
        return pkgNotExistsInWhiteList && pkgNotExistsInStaticManagerLocal
    }

    /**
     * 读取场景服务的support_game_fluid元数据
     */
    private fun getSupportGameFluidValue() : Boolean {
        // After one successful read the cached flag is returned without touching PackageManager
        // again. A failed read leaves needGetSceneMetaData true, so the next call retries. These
        // companion fields have no lock, so concurrent first calls may each do the read.
        if (!needGetSceneMetaData) {
            LogFacade.i(TAG, "getSupportGameFluidValue : $isSupportGameFlag")
            return isSupportGameFlag
        }
        runCatching {
            val packageInfo = UmsEnv.applicationContext.packageManager.getApplicationInfo(
                SCENE_PACKAGE_NAME, // package name
                PackageManager.GET_META_DATA) // get meta-data
            val metaData = packageInfo.metaData
             // get meta-data value by key
            isSupportGameFlag = metaData.getBoolean(
                SCENE_META_DATA_KEY
            )
            LogFacade.i(TAG, "get mete-data value : $isSupportGameFlag")
            needGetSceneMetaData = false
        }.onFailure {
            LogFacade.e(TAG, "getSupportGameFluidValue error info:${it.message}")
            needGetSceneMetaData = true
        }
        return isSupportGameFlag
    }

    /**
     * 读取悬浮助手的flash_scene_game元数据
     */
    private fun getFlashGameValue() : Boolean {
        // Same caching and retry scheme as getSupportGameFluidValue, applied to the flash-game
        // flag and its own need-read field.
        if (!needGetFlashGameMetaData) {
            LogFacade.i(TAG, "getFlashGameSupportValue : $isSupportFlashGameFlag")
            return isSupportFlashGameFlag
        }
        runCatching {
            val packageInfo = UmsEnv.applicationContext.packageManager.getApplicationInfo(
                FLASH_GAME_PACKAGE_NAME, // package name
                PackageManager.GET_META_DATA ) // get meta-data
            val metaData = packageInfo.metaData
             // get meta-data value by key
            isSupportFlashGameFlag = metaData.getBoolean(
                FLASH_GAME_META_DATA_KEY
            )
            LogFacade.i(TAG, "get mete-data value : $isSupportFlashGameFlag")
            needGetFlashGameMetaData = false
        }.onFailure {
            LogFacade.e(TAG, "getFlashGameValue error info:${it.message}")
            needGetFlashGameMetaData = true
        }
        return isSupportFlashGameFlag
    }

    /**
     * 通过判断时间戳来过滤掉短时间内到达的相同的intent，目前时间戳1s。
     */
    private fun getValidIntent(intentValue: String?): String? {
        // A null intent value becomes null, which handleReceivedIntent answers with receipt code
        // 7.
        if (intentValue == null) {
            LogFacade.d(TAG,"getValidIntent, intentValue is null.")
            return null
        }
        try {
            val jsonArray = JSONArray(intentValue)
            LogFacade.printLog(10, TAG,"getValidIntent, jsonArray:${getIntentJsonLogMsg(intentValue)}")
            val validIntentArray = JSONArray()
            jsonArray.let {
                for (i in 0 until it.length()) {
                    // Non-object elements are skipped. A missing action makes getString throw into
                    // the catch, which returns the whole input unfiltered.
                    val jsonObject = it.optJSONObject(i)
                    jsonObject?.let {
                        val action = jsonObject.getString(KEY_ACTION)
                        action?.let { action ->
                            if (gameActionList.contains(action) &&
                                !getFlashGameValue() && getSupportGameFluidValue()) {
                                // A game action is dropped only when the flash-game flag is false
                                // and the game-fluid flag is true. Short-circuiting means the
                                // meta-data reads happen only for game actions.
                                LogFacade.w(TAG, "action : $action"
                                    + ",flashGame meta-data:$isSupportFlashGameFlag"
                                    + ",scene meta-data:$isSupportGameFlag")
                                // Leaves only the action lambda, so this entry is skipped and the
                                // loop moves on to the next index.
                                return@let
                            }
                            val serviceInstanceId = jsonObject.optString(KEY_SERVICE_INSTANCE_ID)
                            val timestamp = jsonObject.optLong(KEY_TIMESTAMP)
                            // A missing serviceInstanceId gives "" from optString, so the key is
                            // the action alone. A missing timestamp reads as 0.
                            val intentKey = "$action$serviceInstanceId"
                            LogFacade.printLog(10, TAG,"getValidIntent, intentKey:$intentKey, timestamp:$timestamp")
                            // -1 stands for no stored entry and always passes. Only accepted
                            // timestamps are stored, and entries are never removed. Example: key
                            // stored at 5000, then 5400 is rejected and 6200 is accepted and
                            // stored.
                            if (isTimestampValid(timestamp, synchronized(intentMap) { intentMap[intentKey] } ?: -1)) {
                                synchronized(intentMap) {
                                    // The check is repeated under the lock because another thread
                                    // may have stored this key between the unlocked check and
                                    // entering the block; the outer check lets most repeats skip
                                    // this block.
                                    if (isTimestampValid(timestamp, intentMap[intentKey] ?: -1)) {
                                        LogFacade.d(TAG,"getValidIntent, add intent to valid array.")
                                        intentMap[intentKey] = timestamp
                                        validIntentArray.put(jsonObject)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // An array left empty after filtering is reported as null rather than "[]".
            return if (validIntentArray.length() == 0) null else validIntentArray.toString()
        } catch (e: Throwable) {
            LogFacade.e(TAG, "getValidIntent, exception:$e")
            LogFacade.printLog(10, TAG,"getValidIntent, intentCache: $intentMap")
            // Any error returns the input unchanged. Entries accepted before the error are already
            // in intentMap, so a later repeat of them can still be filtered.
            return intentValue
        }
    }

    /**
     * @param currentTime 当前时间
     * @param cacheTime 存储的时间
     * @return 是否有效
     */
    private fun isTimestampValid(currentTime: Long, cacheTime: Long): Boolean {
        LogFacade.d(TAG,
            "isTimestampValid, currentTime: $currentTime, cacheTime: $cacheTime."
        )
        // A negative cache value means no earlier intent for this key.
        if (cacheTime < 0) {
            return true
        }
        val gap = currentTime - cacheTime
        // A new timestamp 0 to 1000 ms later than the stored one counts as a repeat and is
        // dropped. Any other gap passes, including a new timestamp earlier than the stored one.
        // Example: cached 5000, new 5500 gives gap 500, rejected; new 4000 gives gap -1000,
        // accepted.
        return gap !in 0..MILLI_TIME_PER_SECOND
    }

    /**
     * 反馈结果
     *
     * @param extras
     */
    private fun receiptMessage(extras: Bundle?, eventCode: Int) {
        // Failures here are only logged, so a bad receipt never changes the result Bundle the
        // caller gets.
        runCatching {
            if (extras != null) {
                val intentValue = extras.getString(KEY_INTENT_VALUE)
                if (intentValue == null) {
                    LogFacade.w(TAG,"receiptMessage intentValue is null")
                    return@runCatching
                }
                // From API 33 the callback is read through TeltaVelPlayerController instead of the
                // deprecated untyped getParcelable.
                val callback: PendingIntent? = if (Build.VERSION.SDK_INT >= 33) {
                    extras.getParcelable(KEY_RESULT_CALLBACK_INTENT, PendingIntent::class.java)
                } else {
                    extras.getParcelable<PendingIntent>(KEY_RESULT_CALLBACK_INTENT)
                }
                // Only the first array element is parsed into the receipt list; an empty array
                // sends the receipt with an empty list. The value is the caller's original one,
                // since receipts are sent before extras is rewritten.
                val list = ArrayList<SeedlingIntent>()
                val jsonArray = JSONArray(intentValue)
                if (jsonArray.length() > 0) {
                    val jsonObject = jsonArray.get(0) as JSONObject
                    list.add(
                        IntentProviderHelper.parseSeedlingIntent(jsonObject)
                    )
                }
                LogFacade.w(TAG,"receiptMessage list size=" + list.size.toString() + ",resultCode=" + eventCode.toString())
                IntentProviderHelper.sendReceipt(extras, eventCode, list, callback)
            } else {
                LogFacade.w(TAG,"receiptMessage extras is null")
            }
        }.onFailure {
            LogFacade.w(TAG,"receiptMessage onFailure error: ${it.message}")
        }
    }

    /**
     * 发送错误回调给调用方
     *
     * @param extras
     */
    private fun sendErrorCallbackWithPendingIntent(extras: Bundle?) {
        val callback: PendingIntent?
        if (Build.VERSION.SDK_INT >= 33) {
            // A null extras or a missing callback key gives a null callback, and then nothing is
            // sent.
            callback = if (extras == null) null else extras.getParcelable(KEY_RESULT_CALLBACK_INTENT, PendingIntent::class.java)
        } else {
            callback = if (extras == null) null else extras.getParcelable<PendingIntent>(KEY_RESULT_CALLBACK_INTENT)
        }
        LogFacade.w(TAG,"sendErrorCallbackWithPendingIntent")
        // Sends only the failure code; no result Intent or extras go with it.
        callback?.send(DECISION_RESULT_FAILED)
    }

    /**
     * Builds a log copy of the array without the data and options fields of each object; a parse
     * failure logs and returns an empty string.
     */
    private fun getIntentJsonLogMsg(jsonStr: String): String {
        return runCatching {
            val jsonArray = JSONArray(jsonStr)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.get(i) as? JSONObject
                jsonObject?.let { it.remove(KEY_DATA); it.remove(KEY_OPTIONS)}
            }
            jsonArray.toString()
        }.onFailure {
            LogFacade.e(TAG,"getIntentJsonLogMsg error:$it")
        }.getOrElse { "" }
    }

    fun handleReceivedIntent(callingPackageName: String?, method: String, extras: Bundle?): Bundle {
        val bundle = Bundle()
        // Result 0 with receipt code 6 means the caller was rejected, and receipt code 7 means no
        // intent survived filtering. Only result 1 means the intents were handed off.
        if (checkPackageIsIllegal(callingPackageName)) { // true 未通过校验
            LogFacade.d(TAG,"checkPackageIsIllegal($callingPackageName) return true")
            // 触发receipt回调，通知客户端
            receiptMessage(extras, 6)
            bundle.putInt("result", 0)
            return bundle
        }
        val intentValue = getValidIntent(extras?.getString(KEY_INTENT_VALUE))
        if (intentValue == null) {
            LogFacade.d(TAG,"getValidIntent return null.")
            receiptMessage(extras, 7)
            bundle.putInt("result", 0)
            return bundle
        }
        // Replaces the value with the filtered array so the async send skips dropped entries.
        // extras cannot be null here, since a null extras yields a null intentValue and returns
        // above.
        extras?.putString(KEY_INTENT_VALUE, intentValue)
        asyncSendIntent(extras)
        bundle.putInt("result", 1)
        return bundle
    }

    fun cancelIntent(callingPackageName: String?, method: String, extras: Bundle?): Bundle {
        LogFacade.printLog(10, TAG,"cancelIntent")
        val bundle = checkPackage(callingPackageName, extras)
        // A rejected caller gets the checkPackage Bundle and nothing is cancelled. Otherwise
        // cancelIntents runs synchronously on the calling thread, and then result 1 is returned.
        return bundle?: Bundle().apply { putInt("result", 1) }.also {
            StaticAndDecisionSdk.cancelIntents(extras)
        }
    }

    companion object {
        private const val TAG = "IntentProviderManager"

        private const val SCENE_PACKAGE_NAME = "com.coloros.sceneservice"

        private const val FLASH_GAME_PACKAGE_NAME = "com.coloros.floatassistant"

        private const val SCENE_META_DATA_KEY = "support_game_fluid"

        private const val FLASH_GAME_META_DATA_KEY = "flash_scene_game"

        /**
         * The upper bound of the inclusive duplicate window in isTimestampValid, so a gap of
         * exactly 1000 ms is still rejected.
         */
        private const val MILLI_TIME_PER_SECOND = 1000L

        /**
         * The code sent through the caller's PendingIntent when checkPackage rejects it.
         */
        private const val DECISION_RESULT_FAILED = 1 // 决策失败

        private const val KEY_INTENT_VALUE = "intentValue"

        private const val KEY_RESULT_CALLBACK_INTENT = "result_callback"

        private const val KEY_DATA = "data"

        private const val KEY_OPTIONS = "options"

        private const val KEY_ACTION = "action"

        private const val KEY_SERVICE_INSTANCE_ID = "serviceInstanceId"

        private const val KEY_TIMESTAMP = "timestamp"

        /**
         * Volatile so the unlocked first read in getInstance sees a fully published instance.
         */
        @Volatile
        private var instance: IntentProviderManager? = null

        /**
         * Game-fluid meta-data value cached by getSupportGameFluidValue; it stays false until a
         * read succeeds.
         */
        private var isSupportGameFlag = false

        private var isSupportFlashGameFlag = false

        /** 相同事件在一段时间内的数据有效性保持的map */
        private val intentMap = HashMap<String, Long>()

        /**
         * True until a meta-data read succeeds; it is set back to true after each failure.
         */
        private var needGetSceneMetaData = true

        private var needGetFlashGameMetaData = true

        /**
         * Only these actions are subject to the meta-data check in getValidIntent; every other
         * action skips it.
         */
        private val gameActionList = listOf(
            "garsatia.intent.business.app.system.GAME_COUNTDOWN",
            "garsatia.intent.business.app.system.UPDATE_PROGRESS")

        /**
         * Double-checked locking: the synchronized block runs only while instance is still null,
         * and its second check keeps a second instance from being built.
         */
        fun getInstance(): IntentProviderManager {
            return instance ?: synchronized(this) {
                instance ?: buildInstance().also { instance = it }
            }
        }

        private fun buildInstance(): IntentProviderManager {
            return IntentProviderManager()
        }
    }
}
