/*
 * Process-wide entry point for the news widgets. init registers lifecycle callbacks, app-change
 * listeners and both data models with the host application, then sets up the play station; release
 * undoes that registration and clears the cached widgets. Widget creation and caching are
 * delegated to the shared holder. The two page launchers send intents to a fixed package and log
 * failures instead of throwing.
 */
package com.oplus.shortcuts.news.widget

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log

import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.GlobalContext
import com.oplus.shortcuts.news.NewsCompat
import com.oplus.shortcuts.news.NewsWidgetInitializer
import com.oplus.shortcuts.news.entity.NewsClientConfig
import com.oplus.shortcuts.news.manager.ShortcutAppChangedManager
import com.oplus.shortcuts.news.model.NewsDataModel
import com.oplus.shortcuts.news.model.NewsSubscriberDataModel
import com.oplus.shortcuts.news.widget.iface.NewsWidget
import com.oplus.shortcuts.news.widget.iface.NewsWidgetListener
import com.oplus.shortcuts.player.impl.PlayStation

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object NewsWidgetClient {

    private const val TAG = "NewsWidgetClient"

    internal val holder = NewsWidgetHolder()
    private val lifecycleHelper = HostLifecycleHelper()
    /**
     * Holds the delayed stop started by release. init and each later release cancel the pending
     * job before anything new is stored.
     */
    private val releaseJob = AtomicReference<Job?>(null)

    /**
     * release resets this to null along with the cached widgets.
     */
    var currentWidget: NewsWidgetListener? = null

    /**
     * 获取对应的News小部件
     * @param widgetType 小部件类型
     * @param context 应用程序上下文
     * @return News小部件实例，不支持的类型时抛出IllegalArgumentException
     */
    fun getNewsWidget(widgetType: Int, context: Context): NewsWidget {
        return holder.getNewsWidget(widgetType, context)
    }

    /**
     * 进入隐私声明页面
     * @param context 上下文
     */
    fun gotoAgreeStatement(context: Context?) {
        Logger3.info(
            TAG,
            "gotoAgreeStatement context:$context"
        )
        // Exceptions from building or starting the intent are caught and logged, so callers never
        // see them.
        runCatching {
            val intent = Intent("com.oplus.news.PRIVACY").apply {
                setPackage("com.coloros.shortcuts")
                // A context that is not an Activity, including null, gets FLAG_ACTIVITY_NEW_TASK,
                // which Android requires when starting an activity from outside an activity.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            // With a null context nothing is started and no error is logged.
            context?.startActivity(intent)
        }.onFailure {
            Logger3.error(
                TAG,
                "gotoAgreeStatement context:$context error:$it"
            )
        }
    }

    /**
     * 进入AI设置页面
     * @param context 上下文
     */
    fun gotoAiSettings(context: Context?) {
        Logger3.info(
            TAG,
            "gotoAiSettings context:$context"
        )
        runCatching {
            val intent = Intent("com.oplus.news.settings").apply {
                setPackage("com.coloros.shortcuts")
                if (context !is Activity) {
                    // From a non-Activity context, the settings page also clears the existing
                    // task, so it opens as the only activity in its task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
            }
            context?.startActivity(intent)
        }.onFailure {
            Logger3.error(
                TAG,
                "gotoAiSettings context:$context error:$it"
            )
        }
    }

    /**
     * 初始化News客户端
     */
    fun init(host: Application, config: NewsClientConfig) {
        Log.i(TAG, "init config:$config SDK VERSION:1.1.3-betad1e32d5")
        NewsWidgetInitializer.ensureKoinModuleLoaded(host)
        host.registerActivityLifecycleCallbacks(lifecycleHelper)
        ShortcutAppChangedManager.addListener(NewsDataModel)
        NewsDataModel.registerData(host)
        Logger3.debug("NewsSubscriberDataModel", "init")
        ShortcutAppChangedManager.addListener(NewsSubscriberDataModel)
        NewsSubscriberDataModel.init(host)
        // Cancels a delayed stop left by an earlier release, so calling init within 600 ms of
        // release keeps current playback running.
        releaseJob.getAndSet(null)?.cancel()
        initPlayControlBar(host)
    }

    private fun initPlayControlBar(app: Application) {
        PlayStation.getInstance().init(app)
    }

    suspend fun isSupportNews(context: Context): Boolean {
        val support = NewsCompat.isSupport(context)
        Logger3.debug(TAG, "isSupportNews: $support")
        return support
    }

    /**
     * 释放资源，取消所有注册监听器
     */
    fun release() {
        Logger3.warn(TAG, "release")
        // 取消 Activity 生命周期回调监听
        GlobalContext.shortcutsApiLazy.value.getApplication()?.let { application ->
            application.unregisterActivityLifecycleCallbacks(lifecycleHelper)
            ShortcutAppChangedManager.removeListener(NewsDataModel)
            NewsDataModel.unregisterData(application)
            NewsSubscriberDataModel.resetInitValue(application)
            ShortcutAppChangedManager.removeListener(NewsSubscriberDataModel)
            val playStation = PlayStation.getInstance()
            // Playback is not stopped at once. An IO-scope job checks again after 600 ms and stops
            // only if playback is still going; an init in between cancels it.
            if (playStation.isPlaying()) {
                releaseJob.getAndSet(null)?.cancel()
                releaseJob.set(CommonCoroutine.ioScope.launch {
                    delay(600)
                    if (playStation.isPlaying()) {
                        Logger3.debug(
                            TAG,
                            "release delayed: stop playing"
                        )
                        playStation.stop()
                    }
                })
            }
        }
        // These resets run whether or not the application was available.
        NewsCompat.reset()
        holder.release()
        currentWidget = null
    }
}
