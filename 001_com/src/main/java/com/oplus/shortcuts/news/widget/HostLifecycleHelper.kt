/*
 * Reacts to activity lifecycle callbacks but acts only on activities that implement
 * NewsWidgetMarker. For those it keeps weak references, sends events 2 and 3 to
 * NewsWidgetClient.holder on resume and pause, and attaches one PlayControlBar per activity. Start
 * or resume schedules the attach 300 ms later on the main dispatcher, and the attach waits further
 * if the decor view is not yet attached. Destroy cancels the pending job, detaches and forgets the
 * bar, and drops the weak reference. The two activity-keyed maps hold strong references until
 * destroy removes the entries.
 */
package com.oplus.shortcuts.news.widget

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.model.NewsDataModel
import com.oplus.shortcuts.news.widget.iface.NewsWidgetMarker
import com.oplus.shortcuts.player.ui.controlbar.PlayControlBar
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HostLifecycleHelper : Application.ActivityLifecycleCallbacks {
    /**
     * Weak references let tracked hosts be collected; cleared entries are pruned on every add and
     * remove.
     */
    private val newsWidgetReferences = mutableListOf<WeakReference<NewsWidgetMarker>>()
    // 记录每个 Activity 对应的 PlayControlBar
    private val playControlBars = mutableMapOf<Activity, PlayControlBar?>()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logger3.debug(
            "HostLifecycleHelper",
            "onActivityCreated#${getActivitySimpleName(activity)}"
        )

        // Duplicates are ignored inside addNewsWidgetHost.
        if (activity is NewsWidgetMarker) {
            addNewsWidgetHost(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        Logger3.debug(
            "HostLifecycleHelper",
            "onActivityStarted#${getActivitySimpleName(activity)}"
        )
        // Runs on both start and resume. Each call cancels and replaces any pending attach, so a
        // quick start then resume leaves one job, and its 300 ms restarts.
        checkAttachPlayControlBar(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        Logger3.debug(
            "HostLifecycleHelper",
            "onActivityResumed#${getActivitySimpleName(activity)}"
        )
        // Non-marker activities skip this but still reach checkAttachPlayControlBar, which ignores
        // them.
        if (activity is NewsWidgetMarker) {
            // 仅对新闻 Widget 生效
            NewsWidgetClient.holder.dispatchEvent(2)
            NewsDataModel.checkPersonalizedRecommendAgreement(false)
            NewsDataModel.checkAgreeStatement(false)
        }
        checkAttachPlayControlBar(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        Logger3.debug("HostLifecycleHelper", "onActivityPaused#${getActivitySimpleName(activity)}")
        if (activity is NewsWidgetMarker) {
            NewsWidgetClient.holder.dispatchEvent(3)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Logger3.debug(
            "HostLifecycleHelper",
            "onActivitySaveInstanceState#${getActivitySimpleName(activity)}"
        )
    }

    override fun onActivityStopped(activity: Activity) {
        Logger3.debug("HostLifecycleHelper", "onActivityStopped#${getActivitySimpleName(activity)}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger3.debug(
            "HostLifecycleHelper",
            "onActivityDestroyed#${getActivitySimpleName(activity)}"
        )
        // The pending job is cancelled before the bar is removed, so it cannot create a bar after
        // cleanup. The bar is then detached, and the host reference is dropped last.
        val isWidget = activity is NewsWidgetMarker
        if (isWidget) {
            // 取消可能的pending attach任务
            pendingAttachJobs.remove(activity)?.cancel()

            // 分离播放栏
            playControlBars.remove(activity)?.let { playControlBar ->
                try {
                    // A throwing detach is only logged, so the host reference is still removed
                    // below.
                    playControlBar.detach()
                    Logger3.debug(
                        "HostLifecycleHelper",
                        "PlayControlBar detached for ${getActivitySimpleName(activity)}"
                    )
                } catch (e: Throwable) {
                    Logger3.error(
                        "HostLifecycleHelper",
                        "Error detaching PlayControlBar for " +
                                "${getActivitySimpleName(activity)}: ${e.message}"
                    )
                }
            }
        }
        if (isWidget) {
            delNewsWidgetHost(activity as NewsWidgetMarker)
        }
    }

    // 检查Activity是否支持NewsWidget，并延迟初始化PlayControlBar
    private val pendingAttachJobs = mutableMapOf<Activity, Job>()
    private fun checkAttachPlayControlBar(activity: Activity) {
        // Only an existing bar blocks scheduling; a still-pending job does not, and is replaced
        // instead.
        if (activity is NewsWidgetMarker && !playControlBars.containsKey(activity)) {
            // 取消之前正在等待的任务
            pendingAttachJobs.remove(activity)?.cancel()

            // 300ms 后再根据Activity生命周期初始化
            pendingAttachJobs[activity] = CommonCoroutine.scope().launch(Dispatchers.Main) {
                // Cancelling during this delay, on destroy or on reschedule, prevents the attach.
                delay(300L)
                attachPlayControlBar(activity)
                // The job clears its own entry once attachPlayControlBar returns, even when that
                // call only registered a listener and created no bar yet.
                pendingAttachJobs.remove(activity)
            }
        }
    }

    internal fun getActivitySimpleName(activity: Activity): String {
        return activity::class.java.simpleName
    }

    /**
     * Pruning runs before the duplicate check, so a cleared slot never blocks re-adding.
     */
    private fun addNewsWidgetHost(activity: NewsWidgetMarker) {
        // 清理已经回收的弱引用
        newsWidgetReferences.removeAll { it.get() == null }
        // 避免重复添加
        if (newsWidgetReferences.any { it.get() == activity }) return

        newsWidgetReferences.add(WeakReference(activity))
        Logger3.debug("HostLifecycleHelper", "addNewsWidgetHost: ${activity::class.java.simpleName}")
    }

    private fun delNewsWidgetHost(activity: NewsWidgetMarker) {
        // 删除存在于集合中的Activity和已经无法访问的元素
        newsWidgetReferences.removeAll { it.get() == null || it.get() == activity }
        Logger3.debug("HostLifecycleHelper", "delNewsWidgetHost: ${activity::class.java.simpleName}")
    }

    // 初始化PlayControlBar
    internal fun attachPlayControlBar(activity: Activity) {
        // Stops a second bar when both the attach listener and a later scheduled job reach this
        // point.
        if (playControlBars.containsKey(activity)) {
            Logger3.warn(
                "HostLifecycleHelper",
                "PlayControlBar already exists for ${getActivitySimpleName(activity)}"
            )
            return
        }

        // 检查Activity的DecorView是否已可安全访问
        val isDecorViewAttached = activity.window?.decorView?.isAttachedToWindow == true
        if (!isDecorViewAttached) {
            Logger3.debug(
                "HostLifecycleHelper",
                "DecorView not attached yet, waiting for attachment: " +
                        getActivitySimpleName(activity)
            )
            // DecorView还没有attach，等待attach后再初始化
            activity.window?.decorView?.addOnAttachStateChangeListener(
                object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        // The listener removes itself first so it runs once, then re-enters with
                        // the decor view attached.
                        v.removeOnAttachStateChangeListener(this)
                        // 递归调用attachPlayControlBar，递归调用链 onActivityStarted/onActivityResumed -> checkAttachPlayControlBar -> attachPlayControlBar -> onViewAttachedToWindow -> attachPlayControlBar
                        attachPlayControlBar(activity)
                    }

                    override fun onViewDetachedFromWindow(v: View) {

                    }
                }
            )
            // No map entry is written while waiting, so a later start or resume can still schedule
            // another attach; the containsKey guard stops duplicates after one succeeds.
            return
        }

        try {
            // The bar is kept only if attach returns true.
            val playControlBar = PlayControlBar(activity, PlayControlBar.ShowMode.WHEN_PLAYING)

            if (playControlBar.attach(activity)) {
                // A map entry marks the activity as done; after a failed attach there is no entry,
                // so the next start or resume tries again.
                playControlBars[activity] = playControlBar
                Logger3.debug(
                    "HostLifecycleHelper",
                    "PlayControlBar initialized and attached for ${getActivitySimpleName(activity)}"
                )
            } else {
                Logger3.warn(
                    "HostLifecycleHelper",
                    "Failed to attach PlayControlBar for ${getActivitySimpleName(activity)}"
                )
            }
        } catch (e: Throwable) {
            // Any throwable from construction or attach is logged and leaves no entry, so a later
            // start or resume retries.
            Logger3.error(
                "HostLifecycleHelper",
                "Error initializing PlayControlBar for ${getActivitySimpleName(activity)}: ${e.message}"
            )
        }
    }

}
