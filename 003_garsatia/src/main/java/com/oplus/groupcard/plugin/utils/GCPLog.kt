package com.oplus.groupcard.plugin.utils

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.log.LogSinkLogger
import com.oplus.ums.common.logger.LogSwitchUris
import java.util.concurrent.atomic.AtomicBoolean

/** Logger of the group card plug-in. Debug records are written on debug and oapm builds, or while the host's log switch is on. */
object GCPLog : LogSinkLogger("GroupCard") {

    private val observerRegistered = AtomicBoolean(false)

    fun logD(tag: String, msg: String?, debug: Boolean) {
        if (debug) logD(tag, msg)
    }

    fun logI(tag: String, msg: String?, debug: Boolean) {
        if (debug) logI(tag, msg)
    }

    fun logW(tag: String, msg: String?, debug: Boolean) {
        if (debug) logW(tag, msg)
    }

    /**
     * Sets the level from the build type and follows the host's log switch from then on: while the
     * switch reads 1, debug records are written on every build.
     */
    fun registerDebugContentObserver(context: Context) {
        if (!observerRegistered.compareAndSet(false, true)) return
        initBuildType(context)
        val resolver = context.applicationContext.contentResolver
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                val switchOn = try {
                    resolver.query(LogSwitchUris.logSwitchUri, null, null, null, null)?.use {
                        it.moveToFirst() && it.getInt(0) == 1
                    } ?: false
                } catch (e: Exception) {
                    false
                }
                minPriority = if (switchOn || isDebugOrOapm(context)) Log.DEBUG else Log.INFO
            }
        }
        try {
            resolver.registerContentObserver(LogSwitchUris.logSwitchUri, false, observer)
            observer.onChange(false, LogSwitchUris.logSwitchUri)
        } catch (e: Exception) {
            observerRegistered.set(false)
            w("GCPLog", "registerDebugContentObserver failed: ${e.message}")
        }
    }
}
