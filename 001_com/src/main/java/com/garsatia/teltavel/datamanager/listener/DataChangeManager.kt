/*
 * Singleton that routes data-change events to registered HealthStateListener instances and to
 * ContentProvider observers of infoUri. Calendar changes, timer ticks, intents and permission
 * checks all enter through notifyDataChange. When the app is in the background, or a refresh is
 * forced, the change is delivered at once. In the foreground it only sets pendingResume, and
 * delivery waits for the delayed post in onResume or for onStop. The lifecycle methods in this
 * class only ever set isBackgroundApp to false. The init block hooks up the calendar, timing and
 * group sources, so these hooks are installed by the first getInstance call.
 */
package com.garsatia.teltavel.datamanager.listener

import android.content.Intent
import android.net.Uri
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper.UsageDurationAuthUtil
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherAuthUtil
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherDataSdkFetcher
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.network.utils.ExecutorHolder
import app.teltavel.sync.ChangeNotifier
import app.teltavel.sync.GroupManager
import kotlinx.coroutines.launch
import app.log.AppLogger
import java.util.concurrent.CopyOnWriteArrayList

class DataChangeManager {
    /**
     * Copy-on-write, so notifyAllListeners iterates a snapshot while register or unregister run on
     * other threads, without ConcurrentModificationException.
     */
    val listeners =
        CopyOnWriteArrayList<HealthStateListener>()

    /** 上次返回桌面的时间（onPause 据此判断是否退到后台） */
    @Volatile
    var lastTime: Long = 0L

    /**
     * Read once per notifyDataChange call to choose between immediate and deferred delivery.
     */
    @Volatile
    var isBackgroundApp: Boolean = false

    /**
     * True while a foreground change is waiting to be delivered. onRefresh and onStop clear it;
     * the delayed runnable in onResume reads it but leaves it set.
     */
    @Volatile
    var pendingResume: Boolean = false
        private set
    /**
     * Registered with GroupManager in init; onChange only logs.
     */
    private val changeObserver = object : ChangeNotifier.ChangeObserver {
        override fun onChange() {
            if (AppLogger.isDebug) {
                AppLogger.d(TAG, "GroupManager onChange, isBackgroundApp $isBackgroundApp")
            }
        }
    }

    /**
     * Notify all listeners of state change, and notify ContentProvider observers of data change
     */
    private fun notifyAllListeners(isBackground: Boolean, bizType: BriefBizType?) {
        // Returning here also skips the infoUri notifyChange below, so with no listeners the
        // ContentProvider observers hear nothing either.
        if (listeners.isEmpty()) {
            if (AppLogger.isDebug) AppLogger.d(TAG, "notifyAllListeners: WARNING - no listeners registered!")
            return
        }

        if (AppLogger.isDebug) AppLogger.d(TAG, "notifyAllListeners: isBackgroundApp=$isBackground, bizType=$bizType, listenerCount=${listeners.size}")
        for (listener in listeners) {
            // Each listener is wrapped on its own, so one that throws neither stops the rest nor
            // stops the provider notification.
            runCatching {
                listener.onStateChanged(isBackground, bizType)
            }.onFailure { e ->
                if (AppLogger.isError) AppLogger.e(TAG, "Error notifying listener: ${e.message}", e)
            }
        }
        // Notify ContentProvider observers to refresh data
        runCatching {
            // Only infoUri is notified; greetingUri is never notified in this class.
            UmsEnv.applicationContext.contentResolver.notifyChange(infoUri, null)
            if (AppLogger.isDebug) AppLogger.d(TAG, "notifyContentProviderDataChange: notified ContentProvider data change")
        }.onFailure { e ->
            if (AppLogger.isError) AppLogger.e(TAG, "notifyContentProviderDataChange error: ${e.message}", e)
        }
    }

    /**
     * Universal data change notification API
     * @param bizType affected business type (optional)
     * @param trigger description of the trigger source (for logging)
     * @param forceImmediateRefresh whether to force immediate refresh
     */
    fun notifyDataChange(bizType: BriefBizType? = null, trigger: String = "", forceImmediateRefresh: Boolean = false) {
        // A null bizType, as from the timer or intent paths, logs as "SYSTEM_EVENT".
        val typeTag = bizType?.value ?: "SYSTEM_EVENT"
        if (AppLogger.isDebug) AppLogger.d(TAG, "notifyDataChange: type=$typeTag, forceImmediateRefresh=$forceImmediateRefresh, trigger=$trigger, isBackgroundApp=$isBackgroundApp")

        // The volatile flag is read once, so the branch taken and the value passed to listeners
        // agree even if another thread changes the flag meanwhile.
        val isBackground = isBackgroundApp
        // If background or force refresh, notify immediately
        if (isBackground || forceImmediateRefresh) {
            notifyAllListeners(isBackground, bizType)
            return
        }

        // If foreground and not forcing, mark pending
        synchronized(this) {
            // Mark pending flag
            pendingResume = true
            // Same monitor as the @Synchronized register and unregister methods.
            if (AppLogger.isDebug) AppLogger.d(TAG, "notifyDataChange: marked for resume refresh, " +
                    "background=$isBackground, forceImmediateRefresh=$forceImmediateRefresh, " +
                    "listenerCount=${listeners.size}")
        }
    }

    /**
     * Clears any pending change and stamps TimingRefreshManager.lastRunMillis and
     * CalendarChangeListener.lastCheckTime with the current time, using two separate clock reads.
     */
    fun onRefresh() {
        if (AppLogger.isDebug) AppLogger.d(TAG, "onRefresh")
        pendingResume = false
        val timingRefreshManager = TimingRefreshManager.companion.getInstance()
        timingRefreshManager.lastRunMillis = System.currentTimeMillis()
        val calendarChangeListener = CalendarChangeListener.getInstance()
        calendarChangeListener.lastCheckTime = System.currentTimeMillis()
    }

    /**
     * Called when activity resumes
     * 1. Update background state
     */
    fun onResume() {
        if (AppLogger.isDebug) AppLogger.d(TAG, "onResume")

        // Cleared before the steps below, so any non-forced notification they cause is deferred
        // rather than sent.
        isBackgroundApp = false

        //******Check weather auth*******//
        val context = UmsEnv.applicationContext
        // authDenied is cleared and a weather change is emitted only if it was set and
        // checkWeatherAuth now passes; the class lock serialises this check-and-clear.
        synchronized(WeatherAuthUtil::class.java) {
            if (AppLogger.isDebug) AppLogger.d("WeatherAuthUtil", "onResume:${WeatherAuthUtil.authDenied}")

            if (WeatherAuthUtil.authDenied.get()) {
                if (WeatherAuthUtil.checkWeatherAuth(context)) {
                    WeatherAuthUtil.authDenied.set(false)
                    WeatherDataSdkFetcher.getInstance(context).changeHandler?.emitWeatherChange()
                }
            }
        }

        // Stops the countdown while the page is in the foreground.
        TimingRefreshManager.companion.getInstance().cancelTimer()

        val instance = HealthChangeListener.companion.getInstance()
        // Reading lazyHolder.value creates the scope on first use, then starts the resume work on
        // it.
        instance.lazyHolder.value.launch(block = HealthChangeListenerOnResumeClosure(instance))

        // Check usage duration permission
        synchronized(UsageDurationAuthUtil::class.java) {
            if (AppLogger.isDebug) AppLogger.d("UsageDurationAuthUtil", "onResume:${UsageDurationAuthUtil.authRequired}")
            if (UsageDurationAuthUtil.authRequired.get()) {
                if (UsageDurationAuthUtil.isAuthed()) {
                    UsageDurationAuthUtil.authRequired.set(false)
                    // Forced, so the permission grant reaches listeners now even though the app
                    // was just marked foreground.
                    getInstance().notifyDataChange(null, "usageDuration permission pass", true)
                }
            }
        }

        // Deferred by 500 ms on the main handler, after the synchronous resume work above: a change
        // marked while in the foreground now reaches the listeners.
        val runnable = Runnable { if (pendingResume) notifyAllListeners(isBackgroundApp, null) }
        // isBackgroundApp and pendingResume are read when the runnable fires, 500 ms later, not
        // when it is posted.
        ExecutorHolder.mainHandler.postDelayed(runnable, 500)


    }

    /** 简报页创建：在前台，开始监听步数变化 */
    fun onCreate() {
        if (AppLogger.isDebug) AppLogger.d(TAG, "onCreate")
        isBackgroundApp = false
        // Paired with unregister in onDestroy; uses the application context, not the activity.
        HealthChangeListener.companion.getInstance().register(UmsEnv.applicationContext)
    }

    /** 简报页被新的启动带回前台 */
    fun onNewIntent(intent: Intent) {
        if (AppLogger.isDebug) AppLogger.d(TAG, "onNewIntent: $intent")
        isBackgroundApp = false
    }

    /** 按返回键退到桌面：记下时间 */
    fun onBackHome() {
        lastTime = System.currentTimeMillis()
    }

    /** 简报页不可见：已退到后台时，前台标记的变化此刻送达 */
    fun onStop() {
        if (AppLogger.isDebug) AppLogger.d(TAG, "onStop: isBackgroundApp=$isBackgroundApp, pendingResume=$pendingResume")
        // Example: background true with pending true clears the flag and sends (true, null). If
        // background is still false, pending stays set for the next onResume.
        if (isBackgroundApp && pendingResume) {
            pendingResume = false
            notifyAllListeners(true, null)
        }
    }

    /** 简报页销毁：停止监听步数变化和后台计时 */
    fun onDestroy() {
        if (AppLogger.isDebug) AppLogger.d(TAG, "onDestroy")
        HealthChangeListener.companion.getInstance().unregister()
        TimingRefreshManager.companion.getInstance().cancelTimer()
    }

    @Synchronized
    fun unRegisterListener(listener: HealthStateListener) {
        // Removing a listener that is not registered changes nothing.
        listeners.remove(listener)
        if (AppLogger.isDebug) AppLogger.d(TAG, "unRegisterListener: $listener, total listeners=${listeners.size}")
    }

    /**
     * Public method to register a listener for data changes
     *
     * @param listener The listener to register
     */
    @Synchronized
    fun registerListener(listener: HealthStateListener) {
        if (AppLogger.isDebug) AppLogger.d(TAG, "registerListener: $listener")

        // @Synchronized makes the contains-then-add step atomic against other register and
        // unregister calls, so a listener is never added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            if (AppLogger.isDebug) AppLogger.d(TAG, "registerListener: added, total listeners=${listeners.size}")
        } else {
            if (AppLogger.isDebug) AppLogger.d(TAG, "registerListener: already registered, skipping")
        }
    }

    companion object {
        private const val TAG = "DataChangeManager"

        @Volatile
        private var instance: DataChangeManager? = null

        /**
         * Double-checked locking on the volatile field; only the first successful call constructs
         * the instance and runs init.
         */
        fun getInstance(): DataChangeManager {
            return instance ?: synchronized(this) {
                instance ?: DataChangeManager().also {
                    instance = it
                }
            }
        }

        // greeting content provider URI
        val greetingUri: Uri = Uri.parse("content://com.oplus.teltavel.provider.AiBriefContentProvider/greeting")
        // info content provider URI
        val infoUri: Uri = Uri.parse("content://com.oplus.teltavel.provider.AiBriefContentProvider/info")
    }

    init {
        // Only a true first argument triggers a non-forced CALENDAR notification; the second
        // argument is ignored.
        CalendarChangeListener.getInstance().calendarListener = { changed, _ ->
            if (changed) notifyDataChange(BriefBizType.CALENDAR, "calendar changed")
        }
        // Called only to obtain the fetcher with the application context; the returned instance is
        // discarded.
        WeatherDataSdkFetcher.getInstance(UmsEnv.applicationContext)
        // Listen for timing refresh events
        TimingRefreshManager.companion.getInstance().listener = RefreshListener(this)
        // Register change observer for group manager
        GroupManager.getInstance().registerObserver(changeObserver)


    }
}
