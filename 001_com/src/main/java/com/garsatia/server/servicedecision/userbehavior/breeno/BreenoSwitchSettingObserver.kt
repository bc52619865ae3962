/*
 * Reads four switch states from content providers (a guide config flag, a master switch,
 * per-sub-domain switches and a personal privacy status), caches them, and passes provider change
 * notifications on to registered listeners. The guide config result gates the master and
 * sub-domain getters. When it is false, those getters return false or the current sub-domain cache
 * without querying. A failed guide config query is retried on a private HandlerThread with growing
 * delays, and each retry acts on the object returned by getInstance. One ContentObserver on the
 * main looper serves all three listener sets.
 */
package com.garsatia.server.servicedecision.userbehavior.breeno

import app.advice.AdviceAuthorityHelper
import android.app.Application
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.ArraySet
import context.AppContextHolder
import com.oplus.ums.content.switchs.SwitchConstants
import com.oplus.ums.common.utils.ApplicationUtil
import com.garsatia.server.common.utils.AccessUtil
import com.oplus.ums.common.logger.LogUtils2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import observer.SwitchChangeListener

/*
 * BreenoSwitchSettingObserver 负责查询 Breeno 相关开关状态（引导配置、主域、子域、隐私开关），
 * 并在对应数据变化时通知已注册的观察方。
 */
class BreenoSwitchSettingObserver {
    /**
     * 主域权限观察集合，缓存主域权限状态监听器。
     */
    val masterSwitchObservers = ArraySet<SwitchChangeListener>()

    /**
     * True once a guide config row has been read; while true, loadGuiderSwitch returns the cached
     * flag without querying. Retry scheduling, reuseRetry and a throwing sub-domain query each
     * clear it.
     */
    var guiderConfigLoaded = false

    /**
     * Reset to false whenever a retry is scheduled, and set to true without a query when
     * AccessUtil reports not accessible.
     */
    var guiderSwitchEnabled = false

    /**
     * Number of retry messages handled so far; it is compared with 3 and used as the index into
     * retryDelays.
     */
    var retryCount = 0

    /**
     * Set after each handled retry and read only by the retry log.
     */
    var lastRetryTime: Long = 0

    /**
     * True from the moment a retry is scheduled until the handler runs it. While it is set, no
     * further retry is scheduled, and loadGuiderSwitch skips its query unless reuseRetry clears
     * the flag.
     */
    var isCheckPrivacyStatusRetry = false

    /**
     * Called after a guide config query made with needCallback succeeds; RetryHandler makes its
     * queries that way.
     */
    var retryCallback: RetryCallback? = null

    /**
     * 用于表示数据是否已成功加载的标志位。
     */
    var personalPrivacyLoaded = false

    /**
     * Defaults to true and is reset to true before each fresh query, so a query that finds no row
     * or throws still reports true.
     */
    var personalPrivacyStatus = true

    /**
     * 子域权限观察集合，缓存子域权限状态监听器。
     */
    val subDomainObservers = ArraySet<SwitchChangeListener>()

    /**
     * Breeno 隐私开关观察集合。
     */
    val privacyObservers = ArraySet<SwitchChangeListener>()

    /**
     * 子域开关状态是否已成功获取
     */
    val checkSubDomainSwitchStatus = AtomicBoolean(false)

    /**
     * 主域开关状态是否已成功获取
     */
    var checkMasterSwitchStatus = ApplicationUtil.isSupportAiSetting()

    /**
     * 主域权限缓存，缓存主域权限状态。
     */
    var masterSwitchStatus: Boolean = true

    /**
     * 子域查询互斥锁
     */
    val mutex = Mutex()

    /**
     * Thread and handler that deliver the delayed retry message 1001; init creates them.
     */
    var retryThread: HandlerThread? = null

    var retryHandler: RetryHandler? = null

    /**
     * Application 实例，用于访问 ContentResolver。
     */
    val context: Application = AppContextHolder.instance.getApplication()

    /**
     * 运行在主线程 Handler 上的 Observer，将相关数据变化分发给已注册的监听器
     */
    val contentObserver = SwitchContentObserver(Handler(Looper.getMainLooper()))

    /**
     * 通用初始化逻辑。
     */
    init {
        LogUtils2.info(TAG, "BreenoSwitchSettingObserver init")
        // Properties declared above are initialized before this block, so retryThread is always
        // null here and context is already set. The handler must exist before loadGuiderSwitch
        // runs, so that a failed first query can schedule its retry.
        if (retryThread == null) {
            val thread = HandlerThread("get_switch_retry_handler_thread")
            retryThread = thread
            thread.start()
            retryHandler = retryThread?.looper?.let{ RetryHandler(it) }
        }
        // Both provider queries run synchronously on the constructing thread, which is inside
        // getInstance and under its lock.
        loadGuiderSwitch()
        // When AI settings are supported, this returns at once and the cache keeps its initial
        // values (checked true, status true), so getMasterSwitch keeps returning true from the
        // cache.
        checkMasterSwitch()
        LogUtils2.info(
            TAG,
            "BreenoSwitchSettingObserver init checkMasterSwitchStatus:$checkMasterSwitchStatus checkPersonalPrivacyStatus:$guiderConfigLoaded"
        )
    }

    /**
     * Built with a main-looper Handler, so onChange runs on the main thread.
     */
    inner class SwitchContentObserver(handler: Handler?) : ContentObserver(handler) {
        val defaultCode = 0
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            val path = uri?.path ?: return
            // The table is the first path segment. For the path /sub_domain_info/x, substring(1)
            // gives sub_domain_info/x and substringBefore gives sub_domain_info. A null uri or
            // path ends the call.
            val table = path.substring(1).substringBefore('/')
            LogUtils2.debug(TAG) { "onChange: $table" }
            // A guide config change also notifies master switch listeners, because the guide
            // config gates getMasterSwitch.
            when (table) {
                "master_switch_status", "guider_config" -> notifyMasterSwitchObserver()

                "sub_domain_info" -> {
                    LogUtils2.debug(TAG) { "notifySubDomainSwitchObserver" }
                    // Sub-domain listeners are called directly on the main thread, while the other
                    // two groups are handed to an IO coroutine.
                    subDomainObservers.forEach { it.onSubDomainSwitchChanged() }
                }

                "personal_privacy_status" -> notifyBreenoPrivacySwitchObserver()

                else -> LogUtils2.log("Unknown table: $table")
            }
        }
    }

    fun retryCheckPersonalPrivacy() {
        guiderConfigLoaded = false
        guiderSwitchEnabled = false
        // The Int.MAX_VALUE delay is only chosen when retryCount is 3 or more, and the check below
        // rejects exactly those counts, so it is never sent.
        val delay = if (retryCount >= retryDelays.size) {
            Int.MAX_VALUE.toLong() // 超出重试次数，不会再发送重试消息
        } else {
            retryDelays[retryCount]
        }
        // Only one retry message is pending at a time; a second failure before the handler runs
        // only clears the flags above.
        if (retryCount < 3 && !isCheckPrivacyStatusRetry) {
            LogUtils2.debug(TAG) { "retryCheckPersonalPrivacy, delay:$delay, lastRetryTime:$lastRetryTime" }
            isCheckPrivacyStatusRetry = true
            retryHandler?.sendEmptyMessageDelayed(1001, delay)
        } else {
            LogUtils2.info(
                TAG, "retryCheckPersonalPrivacy retryGetPersonalPrivacyTimes:$retryCount, " +
                        "isCheckPrivacyStatusRetry:$isCheckPrivacyStatusRetry, not retry"
            )
        }
    }

    /**
     * 查询引导配置开关，失败时安排重试。
     * @param needCallback 查询成功时是否移除重试消息并回调 retryCallback
     * @param reuseRetry 是否重置重试与加载标志后重新查询
     */
    fun loadGuiderSwitch(
        needCallback: Boolean = false,
        reuseRetry: Boolean = false
    ): Boolean {
        // When not accessible, the guide config counts as enabled without a query, and the load
        // and retry flags are left unchanged.
        if (!AccessUtil.isAccessible()) {
            guiderSwitchEnabled = true
        } else {
            if (reuseRetry) {
                isCheckPrivacyStatusRetry = false
                guiderConfigLoaded = false
            }
            // If a retry is pending or the config is already loaded, no query runs and the cached
            // flag is returned.
            if (!isCheckPrivacyStatusRetry && !guiderConfigLoaded) {
                val resolver = context.contentResolver
                try {
                    LogUtils2.info(TAG, "query $SCHEME_CONFIG")
                    val cursor: Cursor? = resolver.query(Uri.parse(SCHEME_CONFIG), null, null, null, null)
                    if (cursor == null) {
                        LogUtils2.warn(TAG, "cursor is null")
                        // retryCheckPersonalPrivacy has already cleared guiderSwitchEnabled, so
                        // callers see false.
                        retryCheckPersonalPrivacy()
                        return false
                    }
                    if (cursor.moveToNext()) {
                        val rowData = cursor.getInt(PRIVACY_CONFIG_COLUMN_INDEX)
                        // Drops any other pending retry and notifies retryCallback before the new
                        // flag is stored, so the callback still sees the false value left by retry
                        // scheduling.
                        if (needCallback) {
                            LogUtils2.info(TAG, "start removeRetry")
                            retryHandler?.removeMessages(1001)
                            retryCallback?.onRetry()
                        }
                        // Only the value 1 in the first column enables the switch; 0 or 2 give
                        // false.
                        guiderSwitchEnabled = 1 == rowData
                        guiderConfigLoaded = true
                    } else { // cursor 内无数据，进行重试
                        retryCheckPersonalPrivacy()
                        LogUtils2.warn(
                            TAG,
                            "checkPersonalPrivacyStatus success but cursor is empty!"
                        )
                    }
                    cursor.close()
                } catch (e: Throwable) {
                    // As on the other failure paths, the retry call clears guiderSwitchEnabled, so
                    // the method returns false.
                    retryCheckPersonalPrivacy()
                    LogUtils2.error(TAG, "Uri $SCHEME_CONFIG error:" + e.message)
                }
            }
        }
        return guiderSwitchEnabled
    }

    /**
     * 查询主域开关状态。
     * @return 主域权限标志；查询异常或无结果时返回 true。
     */
    fun checkMasterSwitch() : Boolean {
        // Returns true when AI settings are supported, when the cursor is null, or when the query
        // throws. After an empty cursor it returns the previous masterSwitchStatus.
        LogUtils2.info(TAG, "checkAndGetMasterSwitchStatus")
        // 满足该条件时无需查询，直接视为开启
        if (ApplicationUtil.isSupportAiSetting()) {
            return true
        }
        val resolver = context.contentResolver
        try {
            LogUtils2.info(TAG, "checkAndGetMasterSwitchStatus, query ${SwitchConstants.MASTER_SWITCH}")
            val cursor: Cursor? = resolver.query(
                SwitchConstants.MASTER_SWITCH, null, null, null, null
            )
            if (cursor == null) {
                LogUtils2.warn(TAG, "checkAndGetMasterSwitchStatus, cursor is null")
                // The status is marked unchecked so the next getMasterSwitch queries again, but
                // masterSwitchStatus keeps its old value.
                checkMasterSwitchStatus=false
                return true
            } else {
                if (cursor.moveToNext()) {
                    val masterSwitchStatusColumnIndex = cursor.getColumnIndexOrThrow(MASTER_SWITCH_COLUMN)
                    // Only the value 1 in master_switch_status means enabled.
                    val rowData = (PRIVACYSWITCH_ENABLE == cursor.getInt(masterSwitchStatusColumnIndex))
                    masterSwitchStatus = rowData
                    checkMasterSwitchStatus = true
                } else {
                    // Falls through and returns the earlier masterSwitchStatus, which is true
                    // unless an earlier row said otherwise.
                    checkMasterSwitchStatus = false
                    LogUtils2.warn(TAG, "checkAndGetMasterSwitchStatus success but cursor is empty!")
                }
                cursor.close()
            }
        } catch (e: Throwable) {
            checkMasterSwitchStatus = false
            LogUtils2.error(TAG, "checkAndGetMasterSwitchStatus, Uri ${SwitchConstants.MASTER_SWITCH} error: ${e.message}")
            return true
        }
        LogUtils2.info(TAG,"checkAndGetMasterSwitchStatus, checkMasterSwitchStatus: $checkMasterSwitchStatus, masterSwitchStatus: $masterSwitchStatus")
        return masterSwitchStatus
    }

    /**
     * 查询子域开关状态并写入缓存；不支持查询时，将传入的子域全部视为开启。
     * @param subDomainMap 要查询的子域
     */
    fun loadSubDomainSwitches(subDomainMap: Array<String?>?) {
        LogUtils2.info(TAG, "getSubDomainSwitchStatus")
        // Clears the shared cache first, so concurrent readers of the map can see it empty or
        // partly filled during a load.
        subDomainSwitchMap.clear()
        if (AccessUtil.isAccessible()) {
            val resolver = context.contentResolver
            var cursor: Cursor? = null
            try {
                LogUtils2.info(TAG, "query ${AdviceAuthorityHelper.sceneLazy.value}")
                // subDomainMap is passed as the query's selection arguments.
                cursor =
                    resolver.query(Uri.parse(AdviceAuthorityHelper.sceneLazy.value), null, null, subDomainMap, null)
            } catch (e: Throwable) {
                // A throwing query leaves cursor null, so the null branch below also runs.
                // Clearing guiderConfigLoaded makes the next loadGuiderSwitch query the guide
                // config again, unless a retry is pending.
                checkSubDomainSwitchStatus.set(false)
                guiderConfigLoaded = false
                LogUtils2.error(TAG, "query ${AdviceAuthorityHelper.sceneLazy.value} error: ${e.message}")

            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // A row whose read throws is logged and skipped, and the rest still load.
                        try {
                            subDomainSwitchMap[
                                cursor.getString(
                                    cursor.getColumnIndexOrThrow(SUB_DOMAIN_KEY_COLUMN)
                                )
                            ] = cursor.getInt(
                                cursor.getColumnIndexOrThrow(
                                    SWITCH_STATUS_COLUMN
                                )
                            ) == PRIVACYSWITCH_ENABLE
                        } catch (e: Throwable) {
                            LogUtils2.error(TAG, "error occur!! " + e.message)
                        }
                    } while (cursor.moveToNext())
                }
                cursor.close()
                // Counts as a success even when the cursor has no rows.
                checkSubDomainSwitchStatus.set(true)
            } else {
                checkSubDomainSwitchStatus.set(false)
                LogUtils2.warn(TAG, "Cursor is null")
            }
        } else if (!subDomainMap.isNullOrEmpty()) {
            // Each non-null, non-empty key is marked enabled without a query: ["a", null, ""]
            // gives {a=true}.
            subDomainMap.forEach { key ->
                if (!key.isNullOrEmpty()) {
                    subDomainSwitchMap[key] = true
                }
            }
            checkSubDomainSwitchStatus.set(true)
        } else {
            // A null or empty array leaves the map empty and marks the load as failed.
            checkSubDomainSwitchStatus.set(false)
        }
    }

    /**
     * Breeno 隐私开关查询入口。
     * @param reCheck 是否忽略已加载的结果重新查询
     */
    fun getBreenoPrivacySwitch(reCheck: Boolean): Boolean {
        LogUtils2.log(TAG, "getBreenoPrivacySwitchStatus：needRenew:$reCheck")
        // A loaded result is reused unless reCheck is set; a failed query is retried on the next
        // call.
        if (!reCheck) {
            if (personalPrivacyLoaded) {
                return personalPrivacyStatus
            }
        }
        // Resetting before the query means every failure below leaves the default of true in the
        // cache.
        personalPrivacyStatus=true  // 重置为默认值 true
        personalPrivacyLoaded = false
        val resolver = context.contentResolver
        try {
            LogUtils2.info(TAG, "query $SCHEME_SETTINGS")
            val cursor: Cursor? =
                resolver.query(Uri.parse(SCHEME_SETTINGS), null, null, null, null)
            if (cursor == null) {
                LogUtils2.warn(TAG, "getBreenoPrivacySwitchStatus：cursor is null")
                personalPrivacyLoaded = false
                // Returns false although personalPrivacyStatus stays true; because the result is
                // not marked loaded, the next call queries again.
                return false
            } else {
                if (cursor.moveToNext()) {
                    val columnIndex = cursor.getColumnIndex("personal_privacy_status")
                    val value = if (!cursor.isNull(columnIndex)) cursor.getInt(columnIndex) else null // 列值可能为 null
                    LogUtils2.info(TAG, "getBreenoPrivacySwitchStatus：value: $value")
                    // A null column value, or any value other than 1, gives false.
                    personalPrivacyStatus = value!=null && 1 == value
                    personalPrivacyLoaded = true
                } else {
                    personalPrivacyLoaded = false
                    LogUtils2.warn(TAG, "getBreenoPrivacySwitchStatus: success but cursor is empty!")
                }
                cursor.close()
            }
        } catch (e: Throwable) {
            personalPrivacyLoaded = false
            LogUtils2.error(TAG, "Uri $SCHEME_SETTINGS error:" + e.message)
        }
        return personalPrivacyStatus
    }

    /**
     * 判断主域开关状态，引导配置未开启时直接返回 false
     * @param reCheck 是否忽略已获取的结果重新查询
     * @return 主域权限标志。
     */
    fun getMasterSwitch(reCheck: Boolean): Boolean {
        // On the first call this may run the guide config query on the caller's thread. A false
        // gate returns false whatever the cached master status is.
        if (!loadGuiderSwitch()) {
            LogUtils2.log(TAG, "getMasterSwitchStatus checkPersonalPrivacyStatus is false, return masterSwitchStatus:$masterSwitchStatus")
            return false
        }
        // The cache is used only when the last query read a row, or when AI settings are
        // supported, and no recheck is asked for.
        return if (checkMasterSwitchStatus && !reCheck) {
            LogUtils2.debug(TAG) { "getMasterSwitchStatus：" + masterSwitchStatus }
            masterSwitchStatus
        } else {
            checkMasterSwitch()
        }
    }

    /**
     * 获取子域开关状态表，引导配置未开启时直接返回当前缓存
     * @param subDomainMap 要查询的子域
     * @param refresh 是否重新查询
     * @return 子域开关状态表及是否获取成功。
     */
    suspend fun getSubDomainSwitchList(
        subDomainMap: Array<String?>?,
        refresh: Boolean
    ): Pair<ConcurrentHashMap<String, Boolean>, Boolean> {
        LogUtils2.info(TAG, "start getSubDomainSwitchList, need renew: $refresh")
        // With the gate closed, the current shared map is returned as it is, without a load.
        if (!loadGuiderSwitch()) {
            LogUtils2.log(TAG, "getSubDomainSwitchList checkPersonalPrivacyStatus is false, subdomainList size:" + subDomainSwitchMap.size)
            return Pair(subDomainSwitchMap, checkSubDomainSwitchStatus.get())

        }
        // The mutex serializes loads from concurrent callers; a caller that arrives after a
        // successful load finds the flag set and skips the load unless refresh is true.
        mutex.withLock {
            if (!checkSubDomainSwitchStatus.get() || refresh) {
                loadSubDomainSwitches(subDomainMap)
            }
        }
        LogUtils2.info(TAG, "getSubDomainSwitchList checkSubDomainSwitchStatus:${checkSubDomainSwitchStatus}, subdomainList size:${subDomainSwitchMap.size}")
        // The returned map is the companion's shared map itself, so a later load clears and
        // refills the map the caller holds.
        return Pair(subDomainSwitchMap, checkSubDomainSwitchStatus.get())
    }

    /**
     * RetryCallback用于在需要重试操作时执行相应的逻辑
     */
    interface RetryCallback{
        fun onRetry()
    }

    /**
     * Runs on retryThread and acts on getInstance(), not on the object that scheduled the message.
     */
    class RetryHandler(looper: Looper) : Handler(looper){
        val defaultCode = 0
        override fun handleMessage(msg: Message) {
            LogUtils2.debug(TAG) { "handleMessage: $msg" }
            if (msg.what == 1001) {
                // The pending flag is cleared before the load, so a failure inside it can schedule
                // the next retry.
                getInstance().isCheckPrivacyStatusRetry = false
                getInstance().loadGuiderSwitch(true)
                getInstance().lastRetryTime = System.currentTimeMillis()
                // The count rises only after loadGuiderSwitch, so a retry scheduled inside that
                // load uses the delay for the old count. A query that keeps failing is retried
                // after 30 s, 30 s, 60 s and 300 s, and then stops.
                getInstance().retryCount++
                LogUtils2.debug(TAG) { "retryCheckPersonalPrivacyStatus: retryCount:${getInstance().retryCount}" }
            }
        }
    }

    /**
     * 首次注册时注册 ContentObserver，并将监听器加入集合
     */
    fun registerObserver(
        schemeType: String,
        observers: ArraySet<SwitchChangeListener>,
        listener: SwitchChangeListener
    ) {
        try {
            // The shared contentObserver is registered only when this set is empty, with
            // descendants included so subpaths reach onChange. If registration throws, the
            // listener is not added.
            if (observers.isEmpty()) {
                LogUtils2.debug(TAG) { "registerMasterSwitchObserver" }
                context.contentResolver.registerContentObserver(Uri.parse(schemeType), true, contentObserver)
            }
            // ArraySet does not add a listener that is already present.
            observers.add(listener)
        } catch (e: Throwable) {
            LogUtils2.error(TAG, "exception error:" + e.message)
        }
    }

    /**
     * 在后台协程中通知主域开关监听器
     */
    fun notifyMasterSwitchObserver() {
        // Each call launches on a new IO-dispatcher scope, not tied to this object, and passes
        // this instance to the closure.
        CoroutineScope(Dispatchers.IO).launch(block = BreenoSwitchSettingObserverNotifyMasterSwitchObserverClosure(this))
    }

    /**
     * 在后台协程中通知 Breeno 隐私开关监听器
     */
    fun notifyBreenoPrivacySwitchObserver() {
        // Launched the same way as the master switch notification.
        CoroutineScope(Dispatchers.IO).launch(block = BreenoSwitchSettingObserverNotifyBreenoPrivacySwitchObserverClosure(this))
    }

    companion object {
        private const val TAG = "BreenoSwitchSettingObserver"
        private const val SCHEME_CONFIG = "content://com.coloros.assistantscreen.config/guider_config"
        private const val SCHEME_SETTINGS = "content://com.oplus.advice.settings/personal_privacy_status"
        private const val MASTER_SWITCH_COLUMN = "master_switch_status"
        private const val SUB_DOMAIN_KEY_COLUMN = "sub_domain_key"
        private const val SWITCH_STATUS_COLUMN = "switch_status"
        private const val PRIVACYSWITCH_ENABLE = 1
        private const val PRIVACY_CONFIG_COLUMN_INDEX = 0

        @JvmField
        var instance: BreenoSwitchSettingObserver? = null
        /**
         * Delays in milliseconds for sendEmptyMessageDelayed, indexed by retryCount.
         */
        val retryDelays = arrayListOf<Long>(30_000, 60_000, 300_000)

        /**
         * 子域权限缓存，缓存子域权限状态。
         */
        val subDomainSwitchMap = ConcurrentHashMap<String, Boolean>()

        /**
         * Synchronized so that concurrent first calls build only one instance; the constructor's
         * provider queries run while this lock is held.
         */
        @Synchronized
        fun getInstance(): BreenoSwitchSettingObserver {
            return instance ?: BreenoSwitchSettingObserver().also { instance = it }
        }
    }

}
