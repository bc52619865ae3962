/*
 * Speaks queued short TTS prompts one at a time and is held as a process-wide singleton.
 * addSpeakTask offers a task and, if the queue was idle, posts a SpeakStartRunnable for it on the
 * main handler. The head stays in the queue while it plays. The listener's onEnd removes the head
 * and posts the next task after that task's stored delay. When the queue empties, a delayed
 * message closes the shared websocket unless speech or front playback is still marked active.
 */
package com.oplus.garsatia.ums.headset.speakController

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.window.area.SpeakStartRunnable
import com.heytap.voiceassistant.sdk.tts.HeytapTtsEngine
import com.heytap.voiceassistant.sdk.tts.SpeechException
import com.heytap.voiceassistant.sdk.tts.callback.ITtsListener
import com.heytap.voiceassistant.sdk.tts.net.WebSocketWrapper
import com.nearme.instant.xcard.ListenerAdapter
import com.oplus.garsatia.ums.headset.frontplay.FrontPlayerController
import com.oplus.ums.common.logger.LogUtils2
import java.util.Random
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

class SpeakController private constructor(
    private val context: Context
) {

    var endListener: EndListener? = null

    var holderCache: SpeakControllerCallback? = null

    /**
     * The head is the task being spoken or about to start, and onEnd removes it only after it
     * finishes. So the size limit also counts the task in progress.
     */
    private val taskQueue = ConcurrentLinkedQueue<SpeakTask>()

    /**
     * This flag is true from the first accepted task until onEnd finds the queue empty or
     * clearTasks runs.
     */
    private val queueExecuting = AtomicBoolean(false)

    var ttsEngine: HeytapTtsEngine? = null

    /**
     * Runs on the main looper. A close request is skipped while isSpeaking is true, so the
     * websocket stays open during active speech.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_CLOSE_WEBSOCKET -> {
                    if (isSpeaking()) {
                        LogUtils2.warn(
                            TAG,
                            "handleMessage, MSG_CLOSE_WEBSOCKET return, because ttsEngine isSpeaking!"
                        )
                        return
                    }
                    WebSocketWrapper.getInstance().release()
                    LogUtils2.info(TAG, "handleMessage, MSG_CLOSE_WEBSOCKET")
                }

                else -> {}
            }
        }
    }

    /** Creates the TTS engine; [callback] hears whether it is ready. */
    fun init(callback: SpeakControllerCallback) {
        holderCache = callback
        ttsEngine = HeytapTtsEngine(context, xcardHelper)
    }

    /**
     * Add speak task for message queue
     * @param subdomain : prompt category such as train or flight
     * @param serviceId : service id
     * @param content : TTS text, 1 to 100 characters
     */

    fun addSpeakTask(subdomain: String, serviceId: String, content: String) {
        // Example: an empty string or a 101-character text is dropped with only a log entry.
        if (content.isEmpty() || content.length > SPEAK_CONTENT_MAX_LEN) {
            LogUtils2.info(TAG, "addSpeakTask, Content is not compliant, content = $content")
            return
        }
        // If 10 tasks are already queued, including the one being spoken, the new task is dropped.
        if (taskQueue.size >= QUEUE_SIZE_LIMIT_SIZE) {
            LogUtils2.info(TAG, "addSpeakTask, The playback queue has reached its limit!")
            return
        }
        val taskQueueIsExecuting: Boolean = queueExecuting.get()
        val utteranceId = Random().nextInt().toString()
        // The delay is fixed when the task is added: 0 ms if the queue was idle, or 3000 ms if it
        // was busy. onEnd waits this long before starting the task.
        val delayMills = if (taskQueueIsExecuting) {
            QUEUE_TASK_INTERVAL
        } else {
            QUEUE_TASK_INSTANT
        }
        val speakTask = SpeakTask(utteranceId, subdomain, serviceId, content, delayMills)
        val addResult = taskQueue.offer(speakTask)
        // Only the call that flips the flag from false to true posts a start. Any other task waits
        // for onEnd.
        if (queueExecuting.compareAndSet(false, true)) {
            LogUtils2.info(
                TAG, "addSpeakTask, startTask taskQueueIsExecuting = $queueExecuting"
            )
            handler.postDelayed(SpeakStartRunnable(1, speakTask, this), speakTask.delayMills)
        }
        LogUtils2.info(TAG, "addSpeakTask, success : content = $speakTask , addResult = $addResult")
    }

    /**
     * Removing all handler messages also cancels a pending websocket close, not only pending
     * starts.
     */
    @Synchronized
    fun clearTasks() {
        LogUtils2.info(TAG, "clearTasks")
        // delete task cache
        taskQueue.clear()
        // mark the queue as idle
        queueExecuting.set(false)
        // delete pending message
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Initialized during construction, so it already exists when init hands it to the engine.
     */
    private val xcardHelper = ListenerAdapter(this)

    // TTS engine callbacks
    val ttsListener = object : ITtsListener {
        override fun onSpeakBegin() {
            LogUtils2.info(TAG, "onSpeakBegin")
        }

        // A pause is handled as a full stop: the queue is cleared, and both the player and the
        // engine are stopped.
        override fun onSpeakPaused() {
            stopAll()
            LogUtils2.info(TAG, "onSpeakPaused")
        }

        override fun onSpeakResumed() {
            LogUtils2.info(TAG, "onSpeakResumed")
        }

        override fun onBufferProgress(percent: Int, beginPos: Int, endPos: Int, info: String?) {
            LogUtils2.info(
                TAG,
                "onBufferProgress, percent:$percent, beginPos:$beginPos, endPos:$endPos, info:$info"
            )
        }

        override fun onSpeakProgress(percent: Int, beginPos: Int, endPos: Int) {
            LogUtils2.info(
                TAG,
                "onSpeakProgress, percent:$percent, beginPos:$beginPos, endPos:$endPos"
            )
        }

        override fun onCompleted(error: SpeechException?) {
            LogUtils2.debug(TAG, "onCompleted, SpeechException:$error")
            // Releases the front player's audio focus. Moving the queue forward happens only in
            // onEnd.
            FrontPlayerController.stop()
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, bundle: Bundle?) {
            LogUtils2.debug(TAG, "onEvent, eventType:$eventType, arg2:$arg1, arg2:$arg2, bundle:$bundle")
        }

        override fun onEnd() {
            // The end listener is told first, and then the finished head is removed.
            endListener?.onEnd()
            // remove the old task
            taskQueue.poll()
            val length = taskQueue.size
            if (length == 0) {
                // reset timer for close websocket
                handler.removeMessages(MSG_CLOSE_WEBSOCKET)
                // The old message is removed first, so the close happens 180000 ms after the
                // latest onEnd that found the queue empty.
                handler.sendEmptyMessageDelayed(MSG_CLOSE_WEBSOCKET, CLOSE_WEBSOCKET_DELAY)
                LogUtils2.info(
                    TAG, "onEnd taskQueue.size = 0, " +
                            "sendEmptyMessageDelayed MSG_CLOSE_WEBSOCKET" )
            }
            // peek but not pop
            val speakTask = taskQueue.peek()
            if (speakTask == null) {
                // Marking the queue idle lets the next addSpeakTask start it again with no delay.
                queueExecuting.set(false)
            } else {
                handler.postDelayed(SpeakStartRunnable(1, speakTask, this@SpeakController), speakTask.delayMills)
            }
            LogUtils2.info(TAG, "onEnd")
        }
    }

    // stop playback
    @Synchronized
    fun stopAll() {
        clearTasks()
        FrontPlayerController.stop()
        ttsEngine?.stopSpeaking()
    }

    /**
     * Returns true when FrontPlayerController.resetTaskQueue is set or the engine reports
     * speaking. A null engine counts as not speaking.
     */
    private fun isSpeaking(): Boolean {
        val isResetTaskQueue = FrontPlayerController.resetTaskQueue.get()
        LogUtils2.info("FrontPlayerController", "isFrontPlaying value = $isResetTaskQueue")

        val isSpeaking = isResetTaskQueue || ttsEngine?.isSpeaking ?: false
        LogUtils2.info(TAG, "isSpeaking value = $isSpeaking")
        return isSpeaking
    }

    interface EndListener {

        /**
         * onEnd callback when the TTS engine finishes a task
         */
        fun onEnd()
    }

    companion object Holder {
        private const val TAG = "SpeakController"
        private const val MSG_CLOSE_WEBSOCKET = 1001
        private const val SPEAK_CONTENT_MAX_LEN = 100
        private const val QUEUE_SIZE_LIMIT_SIZE = 10
        private const val QUEUE_TASK_INTERVAL = 3000L
        private const val QUEUE_TASK_INSTANT = 0L
        private const val CLOSE_WEBSOCKET_DELAY = 180000L

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: SpeakController? = null

        /**
         * Uses double-checked locking on the volatile field. The first context passed in is kept,
         * and later ones are ignored.
         */
        fun getInstance(context: Context): SpeakController {
            return instance ?: synchronized(this) {
                instance ?: SpeakController(context).also {
                    instance = it
                }
            }
        }
    }
}
