/*
 * Watches app install, removal, replacement and change broadcasts and passes each one on as a
 * PackageChangeEvent. clear() registers a single PackageReceiver2 for the four package actions,
 * and nothing is dispatched until it has run. The receiver maps each broadcast to a type code and
 * calls dispatchChange. That method calls the listeners in callbacks in ascending priority order,
 * then emits on the subject returned by getChangeSubject, then records the event with
 * CardConfigMonitor.
 */
package com.oplus.ums.card.common.observer

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.asyncRegisterReceiver
import com.oplus.ums.card.common.trimOrNull
import com.oplus.ums.card.common.track.CardConfigMonitor
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.CopyOnWriteArrayList
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 管理应用安装事件，给外部提供监听注册的入口
 */
class PackageChangeObserver : CardObserverRegistry, KoinComponent {

    /**
     * Stays null until clear() first runs and is never reset here, so later calls to clear() do
     * not register again.
     */
    private var receiver: PackageReceiver2? = null

    /**
     * Kept sorted by the Int priority after each insert; being copy-on-write, the receiver can
     * iterate it while another thread registers.
     */
    val callbacks = CopyOnWriteArrayList<Pair<Int, CardChangeListener>>()
    override fun registerListener(callback: CardChangeListener, priority: Int) {
        val pair = priority to callback
        // Pairs compare by both priority and listener, so the same listener registered under a
        // different priority is added a second time.
        if (!callbacks.contains(pair)) {
            callbacks.add(pair)
            callbacks.sortWith(ChangeComparator())
            CardLogger.debugLazy(TAG) {
                "registerListener: callbacks = $callbacks"
            }
        }
    }

    private val context: Context by inject()

    private val events = PublishSubject.create<PackageChangeEvent>()

    override fun getChangeSubject(): PublishSubject<PackageChangeEvent> = events

    override fun clear() {
        CardLogger.debug(TAG, "registerPackageReceiver: receiver = $receiver")
        if (receiver == null) {
            receiver = PackageReceiver2()
            val intentFilter = IntentFilter()
            intentFilter.addDataScheme("package")
            intentFilter.addCategory("oplusBrEx@android.intent.action.PACKAGE_CHANGED@PACKAGE=IGNORE_WM_COMP")
            listOf(
                Intent.ACTION_PACKAGE_ADDED,
                Intent.ACTION_PACKAGE_REMOVED,
                Intent.ACTION_PACKAGE_REPLACED,
                Intent.ACTION_PACKAGE_CHANGED
            ).forEach {
                intentFilter.addAction(it)
            }
            context.asyncRegisterReceiver(receiver!!, intentFilter)
        }
    }

    @SuppressLint("WrongConstant")
    inner class PackageReceiver2 : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            // Resolved lazily at first use, and reset on every non-null broadcast, including the
            // ones ignored below.
            val alignState by inject<CardStateListener>()
            CardLogger.debug(TAG, "registerPackageReceiver alignState is $alignState")
            alignState.resetAllowState()
            val action = intent.action
            val pkg = intent.data?.schemeSpecificPart
            // EXTRA_REPLACING marks the removal and install that make up an update; those are
            // skipped so that an update is reported once, as type 3 from ACTION_PACKAGE_REPLACED.
            val isUpdated = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
            val isOHide = intent.getBooleanExtra("android.intent.extra.OPLUS_HIDE", false)
            CardLogger.infoChunked("PackageObserver", "onReceive: action = $action, name = ${pkg.trimOrNull()}, isUpdated = $isUpdated")
            if (isOHide) {
                CardLogger.infoChunked(TAG, "package change by OHide, do nothing!")
                return
            }
            if (pkg != null && action != null) {
                // Type codes are 1 for a fresh install, 2 for a full removal, 3 for a replace and
                // 4 for a change; any other action is ignored.
                when (action) {
                    Intent.ACTION_PACKAGE_ADDED -> {
                        if (!isUpdated) {
                            dispatchChange(1, pkg)
                        }
                    }

                    Intent.ACTION_PACKAGE_REMOVED -> {
                        if (!isUpdated) {
                            dispatchChange(2, pkg)
                        }
                    }

                    Intent.ACTION_PACKAGE_CHANGED -> {
                        CardLogger.debug(TAG, "onReceive: ACTION_PACKAGE_CHANGED")
                        dispatchChange(4, pkg)
                    }

                    Intent.ACTION_PACKAGE_REPLACED -> {
                        CardLogger.debug(TAG, "onReceive: ACTION_PACKAGE_REPLACED")
                        dispatchChange(3, pkg)
                    }
                }
            }
        }

        /**
         * Listeners run synchronously on the broadcast thread before the subject emits, so a
         * listener that throws also stops the emission and the tracking.
         */
        fun dispatchChange(type: Int, packageName: String) {
            val event = PackageChangeEvent(packageName, type)
            callbacks.forEach { it.second.onCardChanged(event) }
            events.onNext(event)
            CardConfigMonitor.track(5, "$packageName:$type") // 记录卡模式安装、卸载事件
        }
    }

    class ChangeComparator : Comparator<Pair<Int, CardChangeListener>> {
        override fun compare(o1: Pair<Int, CardChangeListener>, o2: Pair<Int, CardChangeListener>): Int {
            // Ascending order: a priority of 0 sorts ahead of 10, so lower numbers are notified
            // first.
            return compareValues(o1.first, o2.first)
        }
    }

    companion object {
        private const val TAG = "PackageObserver"
    }
}
