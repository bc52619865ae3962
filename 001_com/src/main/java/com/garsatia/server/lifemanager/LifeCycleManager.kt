package com.garsatia.server.lifemanager

import android.app.Application
import android.content.Context
import com.oplus.ums.common.logger.LogUtils2
import context.AppContextHolder

/**
 * The app's life-cycle state, one for the process: the start-up stage that the scan and the
 * service-info update reached, and whether the service infos (the white info) are stored.
 */
class LifeCycleManager private constructor() {

    /** Null until the first stage is recorded. */
    @Volatile
    var state: State? = null
        private set

    /** Set once the service-info update has run, whether or not it stored a new version. */
    @Volatile
    var isWhiteInfoLoaded = false

    /** The application context, or null before the application has handed it in. */
    val context: Context?
        get() = if (AppContextHolder.isInitialized()) AppContextHolder.appContext else null

    fun updateState(newState: State) {
        LogUtils2.i(TAG, "updateState: $state -> $newState")
        state = newState
    }

    companion object {
        private const val TAG = "LifeCycleManager"

        private val instance = LifeCycleManager()

        @JvmStatic
        fun getInstance(): LifeCycleManager = instance

        @JvmStatic
        fun getApplication(): Application = AppContextHolder.getApplication()
    }
}
