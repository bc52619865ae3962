package com.oplus.ums.common.breenoadvice

import com.oplus.ums.common.logger.LogUtils2

/**
 * The advice component that ComponentManager loads (META-INF/services). The application stops it while
 * it attaches, refreshes it in onCreate, resumes it after the asynchronous start-up and pauses it on
 * terminate; [initialize] runs with the delayed start-up tasks.
 */
class BreenoAdviceManager : BreenoAdviceComponent {

    enum class State { IDLE, STARTED, PAUSED, STOPPED }

    @Volatile
    var state = State.IDLE
        private set

    @Volatile
    var initialized = false
        private set

    /** How often the component was refreshed since it was created. */
    @Volatile
    var refreshCount = 0
        private set

    fun initialize() {
        LogUtils2.d(TAG, "initialize, state = $state")
        initialized = true
        if (state == State.IDLE) start()
    }

    override fun start() {
        LogUtils2.d(TAG, "start")
        state = State.STARTED
    }

    override fun stop() {
        LogUtils2.d(TAG, "stop")
        state = State.STOPPED
    }

    override fun pause() {
        if (state == State.STARTED) state = State.PAUSED
        LogUtils2.d(TAG, "pause, state = $state")
    }

    override fun resume() {
        if (state != State.STARTED) state = State.STARTED
        LogUtils2.d(TAG, "resume, state = $state")
    }

    override fun refresh() {
        refreshCount++
        LogUtils2.d(TAG, "refresh, state = $state")
    }

    private companion object {
        const val TAG = "BreenoAdviceManager"
    }
}
