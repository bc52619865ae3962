/*
 * Caches at most one widget per type and drives widget lifecycles through integer event codes.
 * getNewsWidget builds a widget on first request, sends it the create event on the caller's thread
 * and then caches it. dispatchEvent fans an event out to every cached widget on the main scope.
 * release empties the cache immediately and sends destroy to the removed widgets later on the main
 * scope.
 */
package com.oplus.shortcuts.news.widget

import android.content.Context
import android.content.res.Configuration
import android.os.Parcelable

import appcontext.createAppContext

import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.widget.board.NewsBoardWidget
import com.oplus.shortcuts.news.widget.iface.NewsWidget
import com.oplus.shortcuts.news.widget.topic.NewsSubscriberWidget

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.launch

/**
 * 维护News的Widget
 */
internal class NewsWidgetHolder {
    /**
     * Keyed by widget type, 1 or 2, which are the only types getNewsWidget builds.
     */
    private val widgets = ConcurrentHashMap<Int, NewsWidget>()

    /**
     * Widgets are read when the launched coroutine runs, not when this is called. params is only
     * used by event 7 and state only by event 8.
     */
    fun dispatchEvent(event: Int, params: Parcelable? = null, state: Int = -1) {
        CommonCoroutine.mainScope.launch {
            widgets.forEach { (_, widget) ->
                handleEvent(widget, event, params, state)
            }
        }
    }

    fun release() {
        // Widgets are removed from the map at once, so a later getNewsWidget call creates a new
        // instance. Destroy callbacks for the removed widgets run later on the main scope.
        val released = widgets.keys.mapNotNull { widgets.remove(it) }
        CommonCoroutine.mainScope.launch {
            released.forEach { widget ->
                handleEvent(widget, EVENT_WIDGET_DESTROY)
            }
        }
    }

    /**
     * 获取对应的News小部件
     * @param widgetType 小部件类型（1：NewsBoardWidget，2：NewsSubscriberWidget）
     * @param context 应用程序上下文
     * @return News小部件实例，不支持的类型时抛出IllegalArgumentException
     */
    fun getNewsWidget(widgetType: Int, context: Context): NewsWidget {
        Logger3.info(
            TAG,
            "getNewsWidget:$widgetType"
        )
        // A cached widget is returned as is, without another create event.
        return widgets[widgetType] ?: run {
            // If this is null, the !! below throws NullPointerException for types 1 and 2.
            val newContext = context.createAppContext()
            val widget = when (widgetType) {
                1 -> {
                    NewsBoardWidget(newContext!!)
                }
                2 -> {
                    NewsSubscriberWidget(newContext!!)
                }
                else -> throw IllegalArgumentException("Unsupported widget type:$widgetType")
            }
            handleEvent(widget, EVENT_WIDGET_CREATE)
            widgets[widgetType] = widget
            widget
        }
    }

    companion object {
        private const val TAG = "NewsWidgetHolder"

        private const val EVENT_WIDGET_CREATE = 1
        private const val EVENT_WIDGET_STOP = 2
        private const val EVENT_WIDGET_START = 3
        private const val EVENT_WIDGET_DESTROY = 4
        private const val EVENT_WIDGET_SHOW = 5
        private const val EVENT_WIDGET_HIDE = 6
        private const val EVENT_WIDGET_CONFIG_CHANGED = 7
        private const val EVENT_WIDGET_SCREEN_OFF_CHANGED = 8

        /**
         * For event 7, config must be a non-null Configuration, or the cast throws. extra only
         * matters for event 8. Unknown codes, such as 9, are logged and ignored.
         */
        fun handleEvent(widget: NewsWidget, event: Int, config: Parcelable? = null, extra: Int = -1) {
            when (event) {
                EVENT_WIDGET_CREATE -> {
                    widget.onCreate()
                }
                EVENT_WIDGET_STOP -> {
                    widget.onStop()
                }
                EVENT_WIDGET_START -> {
                    widget.onStart()
                }
                EVENT_WIDGET_DESTROY -> {
                    widget.onDestroy()
                }
                EVENT_WIDGET_SHOW -> {
                    widget.onShow()
                }
                EVENT_WIDGET_HIDE -> {
                    widget.onHide()
                }
                EVENT_WIDGET_CONFIG_CHANGED -> {
                    widget.onConfigurationChanged(config as Configuration)
                }
                EVENT_WIDGET_SCREEN_OFF_CHANGED -> {
                    widget.onScreenOffChanged(extra)
                }
                else -> {
                    Logger3.warn(TAG, "Unknown event:$event")
                }
            }
        }
    }
}
