/*
 * Holds the process-wide Context and the externally supplied flags as companion statics.
 * setContext stores a new context and sets up logging, exception protection and user-unlock
 * handling. getInstance returns that context, and logs an error in debuggable builds while it is
 * still unset.
 */
package com.oplus.utrace.core

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.oplus.utrace.utils.ExceptionProtectUtil
import com.oplus.utrace.utils.Logs
import com.oplus.utrace.utils.UserUnlockManager
import com.oplus.utrace.utils.getProcessName

/**
 * 持有utrace-core进程的Context及外部标志
 */
class UTraceManagerApp {
    companion object {
        private const val TAG = "UTrace.Core.App"

        @SuppressLint("StaticFieldLeak")
        private var instance: Context? = null

        /**
         * Returns null before setContext has been called, so callers such as loadConfigFromSp must
         * check.
         */
        fun getInstance(): Context? {
            val value = instance
            if (value == null) {
                if (Logs.debuggable) {
                    Logs.e(TAG, "getInstance() unexpected call. call setContext() first", IllegalAccessException("utrace-core interfaces should be invoke in process :utrace_core only"))
                }
            }
            return value
        }

        fun setContext(context: Context) {
            // Passing the same context again does nothing, so the init calls run once per distinct
            // context.
            if (instance != context) {
                instance = context
                Logs.i(TAG, "setContext() version=2.0.44-25e9612-20260202-124920 process=${getProcessName(context)} context=$context applicationContext=${context.applicationContext}")
                Logs.init(context)

                ExceptionProtectUtil.setContext(context)
                UserUnlockManager.init(context)
            }
        }
        /**
         * Read by UTraceCoreLifecycle.
         */
        internal var externalFlags: UTraceExternalFlags? = null

        /**
         * 仅在尚未设置时生效
         */
        fun setUTraceExternalFlags(callback: UTraceExternalFlags) {
            Log.d(TAG, "setUTraceExternalFlags = $callback")
            // The first callback wins; later ones are logged but ignored.
            if(externalFlags == null) {
                externalFlags = callback;
            }
        }
    }

}
