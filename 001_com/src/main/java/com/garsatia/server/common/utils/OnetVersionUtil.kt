package com.garsatia.server.common.utils

import com.oplus.ums.common.logger.LogUtils2

import android.app.Application
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic

internal object OnetVersionUtil {

    private val initialized = AtomicBoolean(false)

    /**
     * Only logs. Nothing here reads the context or the initialized flag.
     */
    @JvmStatic
    fun init(context: Application) {
        LogUtils2.log("OnetVersionUtil") { "init" }
    }
}
