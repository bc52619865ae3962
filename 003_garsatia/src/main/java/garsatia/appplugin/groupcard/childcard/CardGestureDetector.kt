/*
 * Turns a card's raw MotionEvents into three kinds of callbacks: single tap up, long press, and
 * touch down, up or cancel. The owner feeds each event to feedSingleTapDetector and
 * feedLongPressDetector, which pass it through lazily built GestureDetectorCompat instances. It
 * also feeds each event to dispatchTouchEvent, which hands it straight to the touch listeners.
 * Each kind has its own ListenerDispatcher, which calls listeners in the order they were added and
 * logs a listener's failure instead of rethrowing it. Touch dispatch also updates touchActive and
 * lastEventTime, which callers can read or override through the getters and setters.
 */
package garsatia.appplugin.groupcard.childcard

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat
import com.oplus.groupcard.plugin.utils.GCPLog
import logging.LogHelper

class CardGestureDetector(context: Context) {
    companion object

    private val singleTapUpListeners = ListenerDispatcher(
        dispatchAction = SingleTapUpDispatcher::dispatch,
        errorAction = SingleTapUpErrorHandler::logError
    )
    private val longPressListeners = ListenerDispatcher(
        dispatchAction = LongPressDispatcher::dispatch,
        errorAction = LongPressErrorHandler::logError
    )
    /**
     * These updates happen per listener, not per event: with no touch listeners the flag and time
     * stay as they were, and with two listeners they are set twice. Only DOWN, UP and CANCEL are
     * matched on the raw action value, so moves and other values do nothing.
     */
    private val touchListeners = ListenerDispatcher<TouchEventListener>(
        dispatchAction = { listener, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchActive = true
                    listener.onTouchDown()
                }

                MotionEvent.ACTION_UP -> {
                    touchActive = false
                    // Stores wall-clock milliseconds when a touch ends either way, and
                    // getLastEventTime returns this value.
                    setLastEventTime(System.currentTimeMillis())
                    listener.onTouchUp()
                }

                MotionEvent.ACTION_CANCEL -> {
                    touchActive = false
                    setLastEventTime(System.currentTimeMillis())
                    listener.onTouchCancel()
                }
            }
        },

        errorAction = TouchErrorHandler::logError
    )

    /**
     * Null until the first UP or CANCEL reaches a touch listener or setLastEventTime is called.
     */
    private var lastEventTime: Long? = null
    private var touchActive: Boolean = false
    /**
     * Built on the first feedSingleTapDetector call, and its internal delayed messages are posted
     * to the shared handler from GestureHandlerProvider.
     */
    private val singleTapDetector: GestureDetectorCompat by lazy {
        GestureDetectorCompat(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    singleTapUpListeners.dispatch(e)
                    return super.onSingleTapUp(e)
                }
            },
            GestureHandlerProvider.getHandler()
        )
    }
    /**
     * Built on first use without a handler, so GestureDetector binds to the Looper of the thread
     * that first feeds it. onLongPress fires from that looper once the press has lasted past the
     * long-press timeout.
     */
    private val longPressDetector: GestureDetectorCompat by lazy {
        GestureDetectorCompat(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onLongPress(e: MotionEvent) {
                    longPressListeners.dispatch(e)
                }
            }
        )
    }

    fun addLongPressListener(listener: LongPressListener) {
        longPressListeners.addListener(listener)
    }

    /**
     * 添加单击抬起事件监听器
     */
    fun addSingleTapUpListener(listener: SingleTapUpListener) {
        singleTapUpListeners.addListener(listener)
    }

    /**
     * 添加点击事件监听器
     */
    fun addTouchListener(listener: TouchEventListener) {
        touchListeners.addListener(listener)
    }

    fun clearLongPressListeners() {
        longPressListeners.clearListeners()
    }

    /**
     * 清除单击抬起事件监听器
     */
    fun clearSingleTapUpListeners() {
        singleTapUpListeners.clearListeners()
    }

    /**
     * 清除点击事件监听器
     */
    fun clearTouchListeners() {
        touchListeners.clearListeners()
    }

    fun getLastEventTime(): Long? {
        return lastEventTime
    }

    /**
     * 判断是否正在触摸
     */
    fun isTouchActive(): Boolean = touchActive

    /**
     * 处理长按事件
     */
    fun feedLongPressDetector(ev: MotionEvent) {
        longPressDetector.onTouchEvent(ev)
    }

    /**
     * 处理单机抬起事件
     */
    fun feedSingleTapDetector(ev: MotionEvent) {
        singleTapDetector.onTouchEvent(ev)
    }

    fun dispatchTouchEvent(ev: MotionEvent) {
        touchListeners.dispatch(ev)
    }

    /**
     * 设置触摸状态
     */
    fun setTouchActive(value: Boolean) {
        touchActive = value
    }

    /**
     * 设置最后事件时间
     */
    fun setLastEventTime(value: Long?) {
        lastEventTime = value
    }

    /**
     * 长按事件监听器
     */
    fun interface LongPressListener {
        fun onLongPress()
    }

    /**
     * 点击事件监听器
     */
    interface TouchEventListener {
        fun onTouchCancel()
        fun onTouchDown()
        fun onTouchUp()
    }

    /**
     * 单击抬起事件监听器
     */
    fun interface SingleTapUpListener {
        fun onSingleTapUp()
    }

    /**
     * Keeps one listener list and applies the caller-supplied dispatchAction to each entry,
     * sending failures to errorAction.
     */
    class ListenerDispatcher<T>(
        private val dispatchAction: (T, MotionEvent) -> Unit,
        private val errorAction: (T, Throwable) -> Unit
    ) {
        private val listeners = mutableListOf<T>()

        fun addListener(listener: T) {
            // Duplicates are detected by equals, so adding the same listener twice still gives one
            // callback per event.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }

        fun clearListeners() {
            listeners.clear()
        }

        fun dispatch(event: MotionEvent) {
            // Listeners run in the order they were added, and runCatching isolates each one. A
            // throwing listener is handed to errorAction, and the rest still receive the event.
            listeners.forEach { listener ->
                runCatching {
                    dispatchAction(listener, event)
                }.onFailure { error ->
                    errorAction(listener, error)
                }
            }
        }
    }

    private object LongPressDispatcher {
        /**
         * The event parameter exists only to fit ListenerDispatcher's (T, MotionEvent) signature,
         * and the listener is called with no arguments.
         */
        fun dispatch(listener: LongPressListener, event: MotionEvent) {
            listener.onLongPress()
        }
    }

    private object LongPressErrorHandler {
        private const val TAG = "CardGestureDetector"
        fun logError(listener: LongPressListener, exception: Throwable) {
            // Logs only the exception message as a warning, without its stack trace.
            LogHelper.Logger2.warn(GCPLog, TAG,
                    "Error when process long press event with $listener, exception is ${exception.message}")
        }
    }

    private object SingleTapUpDispatcher {
        /**
         * Has the same shape as LongPressDispatcher: the event is ignored.
         */
        fun dispatch(listener: SingleTapUpListener, event: MotionEvent) {
            listener.onSingleTapUp()
        }
    }

    private object SingleTapUpErrorHandler {
        private const val TAG = "CardGestureDetector"
        fun logError(listener: SingleTapUpListener, exception: Throwable) {
            LogHelper.Logger2.warn(GCPLog, TAG,
                    "Error when process single tap up event with $listener, exception is ${exception.message}")
        }
    }

    private object TouchErrorHandler {
        private const val TAG = "CardGestureDetector"
        fun logError(listener: TouchEventListener, exception: Throwable) {
            LogHelper.Logger2.warn(GCPLog, TAG,
                    "Error when process touch event with $listener, exception is ${exception.message}")

        }
    }
}
