/*
 * Holds the application context, version code and a flavor flag for the whole process, and Java
 * callers read them statically.
 */
package com.oplus.ums.common.env

import android.annotation.SuppressLint
import android.content.Context
import com.garsatia.server.connect.BuildConfig
import kotlin.properties.Delegates

@SuppressLint("StaticFieldLeak")
object UmsEnv {
    @Volatile
    private var context: Context? = null

    var applicationContext: Context
        /**
         * Reading this before it is assigned throws a NullPointerException. BaseApplication
         * assigns it in attachBaseContext.
         */
        @JvmName("applicationContext") get() = context ?: throw NullPointerException("使用UMS接口前应先初始化UmsEnv.applicationContext")
        set(value) {
            context = value
        }

    @JvmStatic
    fun getApplicationContext(): Context = applicationContext

    @JvmStatic
    fun getContext(): Context = applicationContext

    /**
     * Reading this before it is set throws an IllegalStateException.
     */
    var appVersionCode: Int by Delegates.notNull()

    val EVERY_INTENT_POOL_TEST_ENABLE: Boolean by lazy {
        BuildConfig.FLAVOR == "test"
    }
}
