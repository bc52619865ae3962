/*
 * Keeps one process-wide binding to a running service inside the app's own package and pushes card
 * data to seedling cards. Callers get the helper through getInstance, start the binding with
 * startRunningService or createRunningService, and hand work to runWhenBound. Actions that arrive
 * before the connection go to a single executor thread, which waits on mLock and mCondition until
 * onServiceConnected signals. postUnbindMsg runs a looper thread whose handler unbinds the service
 * ten minutes after the last reschedule. Before each update, the companion's update methods turn
 * JSON options into SeedlingCardOptions through getModifiedOptions.
 */
package com.oplus.ums.dynamic.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import com.oplus.ms.dynamic.manager.IRunningService
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum
import com.oplus.pantanal.seedling.convertor.ConvertorFactory
import com.oplus.pantanal.seedling.convertor.JsonToSeedlingCardOptionsConvertor
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import com.oplus.ums.card.configuration.data.DecisionLogMessageSupplier
import com.oplus.ums.common.encrypt.EncryptConfig
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import app.dispatch.NamedThreadFactory2 as NamedThreadFactory
import com.oplus.ums.common.track.TrackHelper
import com.oplus.ums.common.utils.CommonUtils2
import com.oplus.ums.dynamic.DynamicConstants
import com.oplus.ums.dynamic.manager.data.UServiceCardEntity
import com.oplus.ums.dynamic.manager.database.UServiceCardRepository
import com.oplus.ums.dynamic.utils.SeedlingCardStore
import com.oplus.ums.dynamic.utils.ServiceDataUtils
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs

internal class RunningServiceHelper {

    companion object {

        private const val TAG = "RunningServiceHelper"

        @Volatile
        internal var instance: RunningServiceHelper? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance is set, and
         * the second check inside synchronized stops two threads from each creating a helper.
         */
        fun getInstance(): RunningServiceHelper = instance ?: synchronized(this) {
            instance ?: RunningServiceHelper().also { instance = it }
        }

        /**
         * Cached result of the meta-data lookup in getModifiedOptions. Null means not read yet, so
         * the lookup repeats on each call until it yields a non-null Boolean.
         */
        private var shouldResetIsMilestone: Boolean? = null

        fun updateCardData(
            curTask: RunningServiceHelper,
            dataPackName: String,
            hostSeedCardId: String,
            msg: JSONObject,
            actionSeedCardId: String,
            transactionId: String?,
            options: JSONObject?
        ) {
            // optInt gives 0 when the key is missing, and the policy is used only on the "_ALL"
            // path.
            val updatePolicy = msg.optInt("updatePolicy")
            val modifiedOptions = getModifiedOptions(dataPackName, msg, options)
            // A host id ending in "_ALL" updates every card of its base id: "weather_ALL" gives
            // base "weather" and goes to updateAllCardData. Any other id updates that single card.
            val updateAllFlag = hostSeedCardId.endsWith("_ALL")
            if (updateAllFlag) {
                val baseSeedCardId = hostSeedCardId.removeSuffix("_ALL")
                SeedlingTool.updateAllCardData(
                    SeedlingCard.build(baseSeedCardId),
                    actionSeedCardId,
                    transactionId?.let { JSONObject(it) },
                    modifiedOptions,
                    updatePolicy
                )
            } else {
                // In both branches a non-null transactionId must parse as a JSON object, since
                // JSONObject(String) throws JSONException otherwise.
                SeedlingTool.updateData(
                    SeedlingCard.build(hostSeedCardId),
                    transactionId?.let { JSONObject(it) },
                    modifiedOptions
                )
            }
        }

        /**
         * Updates the cards registered under serviceId whose serviceInstanceId equals seedCardId,
         * in two passes over the same card map. Non-car hosts get options built from options, and
         * CarLauncher hosts get options built from carOptions. A serviceId with no map entry
         * updates nothing.
         */
        fun updateCarCards(
            curTask: RunningServiceHelper,
            serviceId: String,
            msg: JSONObject,
            seedCardId: String,
            transactionId: String?,
            options: JSONObject?,
            carOptions: JSONObject?
        ) {
            // no car
            val noneCarUpdateAction = SeedlingTool.getSeedlingCardMap()
            // Built before the map lookup, so the meta-data read and logging in getModifiedOptions
            // run even when no card matches.
            val modifiedOptions = getModifiedOptions(serviceId, msg, options)
            noneCarUpdateAction[serviceId]?.let { cardList: List<SeedlingCard> ->
                // 过滤出targetCard
                val targetCardList = ArrayList<SeedlingCard>()
                for (seedlingCard in cardList) {
                    if (seedlingCard.host != SeedlingHostEnum.CarLauncher && seedlingCard.serviceInstanceId == seedCardId) {
                        targetCardList.add(seedlingCard)
                    }
                }
                for (targetCard in targetCardList) {
                    SeedlingTool.updateData(
                        targetCard,
                        transactionId?.let { JSONObject(it) },
                        modifiedOptions
                    )
                    LogUtils2.infoAtLevel(
                        TAG,
                        "doUpdateDataForCar, hostEnum: NoneCarLauncher, targetCard: ${targetCard.seedlingCardId}"
                    )
                }
            }

            // car
            val newModifiedOptions = getModifiedOptions(serviceId, msg, carOptions)
            // Same map lookup as above with the host test inverted, so each matching card is
            // updated by exactly one of the two passes.
            noneCarUpdateAction[serviceId]?.let { cardList: List<SeedlingCard> ->
                // 过滤出targetCard
                val targetCardList = ArrayList<SeedlingCard>()
                for (seedlingCard in cardList) {
                    if (seedlingCard.host == SeedlingHostEnum.CarLauncher && seedlingCard.serviceInstanceId == seedCardId) {
                        targetCardList.add(seedlingCard)
                    }
                }
                for (targetCard in targetCardList) {
                    SeedlingTool.updateData(
                        targetCard,
                        transactionId?.let { JSONObject(it) },
                        newModifiedOptions
                    )
                    LogUtils2.infoAtLevel(
                        TAG,
                        "doUpdateDataForCar, hostEnum: CarLauncher, targetCard: ${targetCard.seedlingCardId}"
                    )
                }
            }
        }

        /**
         * Returns null when options is null, and callers then update without options. Otherwise it
         * converts the JSON, fills an empty dataSourcePkgName, stamps dataCreateTime into a copy
         * of extensibleActionMap and may raise isMilestone.
         */
        private fun getModifiedOptions(
            dataPackName: String?,
            msg: JSONObject,
            options: JSONObject?
        ): SeedlingCardOptions? {
            var modifiedOptions: SeedlingCardOptions? = null
            // optLong gives 0 when msg has no dataCreateTime, and that 0 is still written into the
            // action map.
            val dataCreateTime = msg.optLong("dataCreateTime")
            if (options != null) {
                val convertor: JsonToSeedlingCardOptionsConvertor = ConvertorFactory.get(
                    JsonToSeedlingCardOptionsConvertor::class.java
                ) as JsonToSeedlingCardOptionsConvertor
                modifiedOptions = convertor.upkJsToOptions(options)
                val dataSourcePkgName = modifiedOptions.dataSourcePkgName
                // A blank source package is replaced. Ids listed in the DynamicConstants set get a
                // fixed package name, and every other id gets this app's own package name.
                if (dataSourcePkgName.isNullOrEmpty()) {
                    if (dataPackName in DynamicConstants.ALIPAY_SERVICE_IDS) {
                        modifiedOptions.dataSourcePkgName = "com.eg.android.AlipayGphone"
                        LogUtils2.warn(
                            TAG,
                            "getModifiedOptions, dataSourcePkgName isNullOrEmpty, use alipay package name!"
                        )
                    } else {
                        LogUtils2.warn(
                            TAG,
                            "getModifiedOptions, dataSourcePkgName isNullOrEmpty, use ums!"
                        )
                        modifiedOptions.dataSourcePkgName = UmsEnv.getApplicationContext().packageName
                    }
                }

                // An existing map is copied with toMutableMap before dataCreateTime is added, so
                // the converter's map is not modified. With no map, a new one holding only
                // dataCreateTime is created.
                val extensibleActionMap: MutableMap<String, Any?>? =
                    if (modifiedOptions.extensibleActionMap == null) {
                        mutableMapOf("dataCreateTime" to dataCreateTime)
                    } else {
                        modifiedOptions.extensibleActionMap?.toMutableMap()?.apply {
                            this["dataCreateTime"] = dataCreateTime
                        }
                    }
                modifiedOptions.extensibleActionMap = extensibleActionMap
            }

            modifiedOptions?.also {
                // Read from meta-data of the systemui plugins package with false as the default,
                // then reused for every later call.
                if (shouldResetIsMilestone == null) {
                    // 默认为false，不需要刷新milestone
                    shouldResetIsMilestone = CommonUtils2.getMetaDataValue(
                        UmsEnv.getApplicationContext(),
                        false,
                        "com.oplus.systemui.plugins",
                        "com.oplus.seedling.swipe_hide_for_non_host"
                    ) as Boolean?
                }
                LogUtils2.info(TAG, "resetIsMilestone, shouldResetIsMilestone = $shouldResetIsMilestone")
                if (shouldResetIsMilestone == true) {
                    val grade = it.grade
                    // This runs only when the flag is true. A grade of 3 or more promotes a
                    // non-milestone card: grade 3 with isMilestone false becomes true, while grade
                    // 2 or a null grade stays as is.
                    if (grade != null && grade >= 3 && !it.isMilestone) {
                        it.isMilestone = true
                        LogUtils2.infoAtLevel(TAG, "resetIsMilestone to true! origin value is false")
                    }
                }
            }
            LogUtils2.infoAtLevel(TAG, "getModifiedOptions, modifiedOptions = $modifiedOptions")
            return modifiedOptions
        }

        val encryptor = EncryptConfig(
            "xxx",
            "yyy",
            "#",
            true
        )
    }

    // service相关
    @Volatile
    var mRunningService: IRunningService? = null

    /** The bound running service, or null while it is not connected. */
    val runningService: IRunningService?
        get() = mRunningService

    // service绑定次数
    private var mBindRunningServiceAttempts: Int = 0

    // 超时10分钟解绑
    @Volatile
    var mLifeHandler: Handler? = null

    /**
     * Thread running LooperRunnable. postUnbindMsg starts it only while both this field and
     * mLifeHandler are null, and clears it only if starting fails.
     */
    @Volatile
    var mUnbindWeakLooperThread: Thread? = null
    private val scope by lazy(DecisionLogMessageSupplier(3))

    /**
     * Guards the unbind handler setup and its messages, and pairs with mCondition so queued
     * actions can wait for the connection.
     */
    val mLock = ReentrantLock()
    /**
     * Signalled when a connection is made, when the looper handler is created and after each
     * queued action runs.
     */
    private val mCondition: Condition = mLock.newCondition()

    /** The lock and its condition on which a queued card action waits for the binding. */
    val lock: ReentrantLock
        get() = mLock
    val condition: Condition
        get() = mCondition

    /**
     * A single named worker thread: while it blocks in ActionRunnable, later submissions wait in
     * its queue.
     */
    private val executor: ExecutorService =
        Executors.newSingleThreadExecutor(NamedThreadFactory("UMSRunningServiceSingleExecutor"))

    /**
     * Passed to linkToDeath on each new service binder in onServiceConnected.
     */
    private val mDeathRecipient: IBinder.DeathRecipient = LinkToDeathHandler()

    /**
     * The same connection object is used for bindService and unbindService, and Android needs them
     * to match for the unbind to find the binding.
     */
    private val mServiceConnection: ServiceConnection = ServiceConnectionHandler()

    /**
     * 入库重启，唤醒服务
     */
    fun createRunningService() {
        (scope as ServiceDataUtils).launch {
            // Set when at least one stored card is still within twelve hours of its launchTime;
            // only then is the service bound.
            var shouldCreateService = false
            val seedlingCardStore = SeedlingCardStore.getInstance(
                UmsEnv.getApplicationContext()
            )
            val databaseDeferred = seedlingCardStore.databaseLazy
            val ueService: UServiceCardRepository = databaseDeferred.value
            // When entities is null, no card is checked and nothing is bound.
            val entities: List<UServiceCardEntity>? = ueService.safeUse {
                ueService.fetchValidCard(3)
            }
            entities?.let {
                for (card in it) {
                    // abs makes a launchTime in the future count too. A card launched 13 hours ago
                    // and one stamped 13 hours ahead both exceed 43200000 ms (12 hours) and are
                    // deleted.
                    val diff: Long = abs(System.currentTimeMillis() - card.launchTime)
                    val dataSourcePkg = card.serviceId
                    // 超过12小时
                    if (diff > 43200000L) {
                        // 删除数据
                        seedlingCardStore.deleteCard(card.seedlingCardId)
                        LogUtils2.infoAtLevel(
                            TAG,
                            "checkRecoveryULEService: $dataSourcePkg is expired"
                        )
                        continue
                    }
                    LogUtils2.infoAtLevel(
                        TAG,
                        "checkRecoveryULEService: $dataSourcePkg need be recovery"
                    )
                    shouldCreateService = true
                }
            }
            LogUtils2.infoAtLevel(TAG, "checkRecoveryULEService: $shouldCreateService")
            // Several live cards still lead to a single startRunningService call.
            if (shouldCreateService) {
                startRunningService()
            }

        }
    }

    /**
     *  重新投递解绑延时任务
     */
    fun postUnbindMsg() {
        LogUtils2.infoIfEnabled(TAG, "postUnbindMsg in")
        mLock.withLock {
            // Any pending unbind message is dropped first, so each call restarts the ten-minute
            // countdown instead of stacking messages.
            mLifeHandler?.removeMessages(999)
        }
        // With no handler yet, this call only starts the looper thread. The delayed unbind message
        // is posted by a later call, once LooperRunnable has created the handler.
        if (mLifeHandler == null) {
            mLock.withLock {
                // Rechecked under the lock so that two callers cannot start two looper threads.
                if (mLifeHandler == null && mUnbindWeakLooperThread == null) {
                    try {
                        val threadProxy = Thread(LooperRunnable())
                        mUnbindWeakLooperThread = threadProxy
                        threadProxy.start()
                    } catch (e: Throwable) {
                        LogUtils2.error(TAG, "postUnbindMsg error:$e")
                        mUnbindWeakLooperThread = null
                        mLifeHandler = null
                    }
                }
            }
        } else {
            mLock.withLock {
                if (mLifeHandler != null) {
                    val message = Message.obtain().apply {
                        this.what = 999
                    }
                    // 600000 ms is the ten-minute delay. When it expires, the handler in
                    // LooperRunnable either unbinds or reschedules.
                    mLifeHandler!!.sendMessageDelayed(
                        message,
                        600000L
                    )
                } else {
                    LogUtils2.error(TAG, "postUnbindMsg  mLifeHandler is null!")
                }
                LogUtils2.infoIfEnabled(TAG, "postUnbindMsg  sendMessageDelayed done")
            }
        }
    }

    /**
     * Receives the bindService callbacks. A connection stores the binder proxy and wakes waiting
     * actions, while a disconnect only clears the reference.
     */
    inner class ServiceConnectionHandler : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            LogUtils2.infoAtLevel(TAG, "onServiceConnected:$name, service=$service")
            try {
                mRunningService = IRunningService.Stub.asInterface(service)
                // A successful connection resets the attempt counter, so startRunningService may
                // again bind up to 30 times after later losses.
                mBindRunningServiceAttempts = 0
                mRunningService?.asBinder()?.linkToDeath(mDeathRecipient, 0)
                mRunningService?.register(RunningServiceCallback(this@RunningServiceHelper))
            } catch (e: Exception) {
                // An exception in this block is only logged, and the signal below runs regardless,
                // so waiting actions are woken either way.
                LogUtils2.errorPrefixed(TAG, "service onServiceConnected occur problem, e = ${e.message}")
            }
            try {
                mLock.lock()
            } finally {
                // signalAll wakes every ActionRunnable blocked in await, and each then rechecks
                // mRunningService under the lock.
                mCondition.signalAll()
                mLock.unlock()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            LogUtils2.infoAtLevel(TAG, "onServiceDisconnected:$name")
            // Android calls this when the service's process is lost, not on unbindService, so the
            // unbind handler clears mRunningService itself.
            mRunningService = null
            TrackHelper.onEvent(2, 1)
        }

    }

    /**
     * Body of the unbind thread. It prepares a Looper, creates mLifeHandler on it, signals
     * mCondition and then blocks in Looper.loop, so the handler callback runs on this thread.
     */
    inner class LooperRunnable : Runnable {
        override fun run() {
            if (mLifeHandler == null) {
                Looper.prepare()
                mLifeHandler = Handler(Looper.myLooper()!!) {
                    if (it.what == 999) {
                        // Message 999 unbinds only while a binder is held. With no connection it
                        // calls postUnbindMsg, which re-queues the message for another ten
                        // minutes.
                        if (mRunningService?.asBinder() != null) {
                            UmsEnv.getApplicationContext().unbindService(mServiceConnection)
                            mRunningService = null
                        } else {
                            postUnbindMsg()
                        }
                        // Returning true marks message 999 handled, while other codes return false
                        // and fall through to the handler's handleMessage.
                        true
                    } else {
                        false
                    }
                }
                mLock.withLock {
                    mCondition.signalAll()
                }
                Looper.loop()
            }
        }

    }

    /**
     * Runs one queued action on the executor thread once mRunningService is set, or drops it after
     * the wait.
     */
    private class ActionRunnable(
        val owner: RunningServiceHelper,
        val action: () -> Unit
    ) : Runnable {

        override fun run() {
            owner.mLock.withLock {
                // Blocks the single executor thread for at most 2000 ms until a connection sets
                // mRunningService, so queued actions run one at a time, in submit order.
                if (owner.mRunningService == null) {
                    owner.mCondition.await(2000L, TimeUnit.MILLISECONDS)
                }
                if (owner.mRunningService != null) {
                    action()
                } else {
                    LogUtils2.warn(TAG, "can not execute operation after RunningService bind timeout")
                }
                // Passes the wake-up on, so another thread waiting on mCondition rechecks the
                // connection.
                owner.mCondition.signalAll()
            }

        }
    }

    /**
     *  绑定service
     */
    fun startRunningService() {
        // Binds only when there is no connection and fewer than 30 attempts have been made. After
        // 30 unanswered calls, every later call only logs until onServiceConnected resets the
        // count.
        val shouldBindRunningService =
            mRunningService == null && mBindRunningServiceAttempts < 30
        LogUtils2.infoAtLevel(
            TAG,
            "startRunningService bound = ${mRunningService != null}, mBindRunningServiceAttempts = $mBindRunningServiceAttempts"
        )
        if (shouldBindRunningService) {
            LogUtils2.debug(TAG, "startRunningService at now")
            // The count rises before bindService, whatever bindService returns, so each call made
            // while unconnected uses up one attempt.
            mBindRunningServiceAttempts++
            val intent =
                Intent("coloros.intent.action.ums.running.server")
            // setPackage restricts the action to a service in this app's own package.
            intent.setPackage(
                UmsEnv.getApplicationContext().packageName
            )
            // BIND_AUTO_CREATE starts the service if it is not running, and the result arrives
            // later in ServiceConnectionHandler.
            UmsEnv.getApplicationContext()
                .bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)

        }

    }

    /**
     * Runs the action at once on the caller's thread if the service is bound. Otherwise it is
     * queued: the queued task binds the service and waits for the connection.
     */
    fun runWhenBound(action: () -> Unit) {
        // Queued actions wait up to 2000 ms in ActionRunnable but start no binding themselves, so
        // a bind must come from startRunningService or createRunningService.
        if (mRunningService == null) {
            // 绑定还未结束,进行线程等待
            executor.submit(text.ActionRunnable(0, this, action))
        } else {
            action()
        }
    }
}
