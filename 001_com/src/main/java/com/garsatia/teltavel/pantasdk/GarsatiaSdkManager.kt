/*
 * Holds the brief's single card SDK client. getInstance builds the one manager lazily under a lock
 * and calls init. init builds a Configuration for the brief entrance with three card categories
 * and starts a GarsatiaClient with the application context. init is synchronized and returns early
 * once a client exists, so repeated calls through initialize or getInstance create only one
 * client. The init results are only written to the log.
 */
package com.garsatia.teltavel.pantasdk

import android.annotation.SuppressLint
import android.content.Context
import app.log.AppLogger
import garsatia.app.bean.CardCategory
import garsatia.app.bean.Configuration
import garsatia.app.bean.Entrance
import garsatia.app.bean.PantaCardEngineType
import garsatia.client.GarsatiaClient
import sdkinit.PantanalSdkInitCallback

/**
 * 简报的卡片 SDK 客户端：以简报入口（[Entrance.UMS_AI_FLOW]）创建并初始化一次 [GarsatiaClient]，
 * 供卡片配置查询与卡片创建使用
 */
class GarsatiaSdkManager private constructor(context: Context) {
    /**
     * Keeps the application context, so the static instance does not hold on to the context it was
     * created from.
     */
    private val appContext: Context = context.applicationContext

    @Volatile
    var garsatiaClient: GarsatiaClient? = null
        private set

    @Synchronized
    fun init() {
        if (garsatiaClient != null) return
        val config = Configuration.Builder()
            .entrance(Entrance.UMS_AI_FLOW)
            .supportedCardCategory(listOf(CardCategory.SEEDLING, CardCategory.APP, CardCategory.INSTANT))
            .shouldNotifyCardServiceToInit(true)
            .build()
        AppLogger.i(TAG, "init: $config")
        // garsatiaClient is set as soon as init returns, and InitCallback only logs, so a non-null
        // client does not show that init succeeded.
        garsatiaClient = GarsatiaClient().also { it.init(appContext, config, InitCallback) }
    }

    private object InitCallback : PantanalSdkInitCallback {
        override fun onSuccess(engineType: PantaCardEngineType) {
            AppLogger.i(TAG, "init onSuccess: $engineType")
        }

        override fun onFailed(engineType: PantaCardEngineType, code: Int, errorMsg: String) {
            AppLogger.w(TAG, "init onFailed: $engineType, code=$code, msg=$errorMsg")
        }

        override fun onNewSeedlingPluginFound(status: Int, newVersion: Int, oldVersion: Int) {
            AppLogger.i(TAG, "onNewSeedlingPluginFound: status=$status, $oldVersion -> $newVersion")
        }
    }

    fun interface Provider {
        fun provide(context: Context): GarsatiaSdkManager
    }

    companion object {
        private const val TAG = "GarsatiaSdkManager"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: GarsatiaSdkManager? = null

        val instanceProvider = Provider { getInstance(it) }

        fun initialize(manager: GarsatiaSdkManager) = manager.init()

        /**
         * Double-checked locking: once an instance exists, the volatile read skips the lock, and
         * the context passed on later calls is ignored.
         */
        fun getInstance(context: Context): GarsatiaSdkManager = instance ?: synchronized(this) {
            instance ?: GarsatiaSdkManager(context).also { it.init(); instance = it }
        }
    }
}
