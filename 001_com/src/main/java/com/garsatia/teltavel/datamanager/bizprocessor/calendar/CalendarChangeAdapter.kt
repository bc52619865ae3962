/*
 * Forwards calendar-related changes as CALENDAR events on BizDataChangeEventBus from two sources:
 * a ContentObserver on the task provider URI and a CalendarChangeListener added to the
 * CalendarDataManager singleton. registerObserver installs both only after the READ_CALENDAR check
 * passes. unregisterObserver removes both and shuts the manager down. The isRegistered flag makes
 * repeated register or unregister calls do nothing. Each emit result is only logged.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import teldarix.BizDataChangeAdapter
import teldarix.BizDataChangeEventBus
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.foundation.model.BriefBizType
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import app.log.AppLogger

/**
 * 日历变化适配器
 * 监听日历数据变化，当变化发生时推送简要消息
 */
class CalendarChangeAdapter(
    context: Context
) : BizDataChangeAdapter {

    // 监听器注册状态
    @Volatile
    private var isRegistered = false

    // ContentResolver
    private val contentResolver: ContentResolver by kotlin.lazy {
        UmsEnv.applicationContext.contentResolver
    }

    companion object {
        private const val TAG = "CalendarChangeAdapter"

        /**
         * The observer is registered with notifyForDescendants set to true, so changes to URIs
         * under this path also trigger onChange.
         */
        @JvmField
        val TASKS_URI: Uri = Uri.parse("content://com.oplus.task/tasks")

        /**
         * 检查必要权限，全部已授予时执行 action
         */
        fun checkAndRequestPermissions(action: () -> Unit) {
            // Only checks the permission and never requests it: when it is denied the action does
            // not run and the adapter stays unregistered until a later registerObserver call
            // passes the check.
            val permissions =
                listOf(Manifest.permission.READ_CALENDAR)
            val deniedPermissions = permissions.filter { permission ->
                ContextCompat.checkSelfPermission(
                    UmsEnv.applicationContext,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            }
            if (deniedPermissions.isEmpty()) {
                AppLogger.i("CalendarChangeAdapter", "checkAndRequestPermissions true")
                action.invoke()
            } else {
                AppLogger.i("CalendarChangeAdapter", "checkAndRequestPermissions false")
            }
        }
    }

    override fun getBizType(): BriefBizType {
        return BriefBizType.CALENDAR
    }

    /**
     * 日历数据状态变化时推送简要消息
     */
    private val changeListener = object : CalendarChangeListener {
        // Called by CalendarDataManager once added; its trigger text differs from the
        // ContentObserver's, so the two sources can be told apart on the bus.
        override fun execute() {
            // 推送简要消息
            val timestamp = System.currentTimeMillis()
            val message = "Calendar data status changed"
            val metadata = mapOf("timestamp" to timestamp)

            val bizType = BriefBizType.CALENDAR
            // A false result is logged as a full buffer, and this change is dropped without a
            // retry.
            val posted = BizDataChangeEventBus.emit(
                bizType = bizType,
                trigger = message,
                extras = metadata
            )

            if (posted) {
                AppLogger.d(TAG, "onCalendarChange: Event emitted successfully")
            } else {
                AppLogger.w(TAG, "onCalendarChange: Failed to emit event (buffer full)")
            }
        }
    }

    // ContentObserver实例
    private val observer: ContentObserver

    init {
        // 创建协程作用域，其结果未被使用
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // Binding the handler to the main looper makes onChange run on the main thread.
        val handler = Handler(Looper.getMainLooper())
        observer = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                // 推送简要消息
                val timestamp = System.currentTimeMillis()
                val message = "Calendar App data changed"
                val metadata = mapOf("timestamp" to timestamp)

                val bizType = BriefBizType.CALENDAR
                val posted = BizDataChangeEventBus.emit(
                    bizType = bizType,
                    trigger = message,
                    extras = metadata
                )

                if (posted) {
                    AppLogger.d(TAG, "onCalendarDataChange: Event emitted successfully")
                } else {
                    AppLogger.w(TAG, "onCalendarDataChange: Failed to emit event (buffer full)")
                }
            }
        }
    }

    /**
     * 注册变化监听器
     */
    override fun registerObserver() {
        // The lock keeps registration from interleaving with unregisterObserver, and
        // registerCalendarObserver runs inside it through the permission callback.
        synchronized(this) {
            // 在注册之前检查必要权限
            checkAndRequestPermissions(action = ::registerCalendarObserver)
        }
    }

    /**
     * 注销变化监听器
     */
    override fun unregisterObserver() {
        synchronized(this) {
            // When not registered, this call does nothing; this includes a second call.
            if (isRegistered) {
                // 注销ContentObserver
                AppLogger.i(TAG, "unregisterCalendarObserver")
                // The observer is removed first, then the manager is shut down, and the listener
                // is removed last.
                contentResolver.unregisterContentObserver(observer)

                // 释放资源
                CalendarDataManager.getInstance().shutdown()

                // 清理监听器
                CalendarDataManager.getInstance().removeChangeListener(changeListener)
                AppLogger.i(TAG, "unregisterListener: calendar refresh listener unregistered")
                isRegistered = false
            }
        }
    }

    /**
     * 检查是否已注册变化监听器
     */
    override fun isRegistered(): Boolean {
        return isRegistered
    }

    /**
     * 注册ContentObserver及数据变化监听器
     */
    internal fun registerCalendarObserver() {
        // The guard keeps the same observer and listener from being added twice when registration
        // repeats.
        if (!isRegistered) {
            AppLogger.i(TAG, "registerCalendarObserver")
            contentResolver.registerContentObserver(TASKS_URI, true, observer)

            CalendarDataManager.getInstance().addChangeListener(changeListener)
            AppLogger.i(TAG, "registerListener: calendar refresh listener registered")
            // The flag is set only after both the observer and the listener are in place.
            isRegistered = true
        }
    }
}
