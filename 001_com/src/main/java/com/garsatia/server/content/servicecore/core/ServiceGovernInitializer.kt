package com.garsatia.server.content.servicecore.core

import cloud.CloudEntityManager
import com.garsatia.server.decision.result.DecisionProvider
import com.oplus.ums.common.logger.LogUtils2
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The service-govern start-up: whether its store is set up, and the refresh that a change of the
 * main switch starts (written from its callers).
 */
object ServiceGovernInitializer {

    private const val TAG = "ServiceGovernInitializer"

    /** Set once the service-govern store has been opened. */
    @JvmField
    val initialized = AtomicBoolean(false)

    /**
     * Opens the service-govern store (after sign-in), once.
     */
    @JvmStatic
    fun initCloudConfig() {
        if (initialized.compareAndSet(false, true)) {
            LogUtils2.i(TAG, "initCloudConfig")
            CloudEntityManager.init()
        }
    }

    /**
     * Tells the entrances that the decision results changed, so that they read them again.
     */
    @JvmStatic
    fun refresh() {
        LogUtils2.i(TAG, "refresh")
        DecisionProvider.notifyDecisionResultChangeFromOther()
    }
}
