package com.garsatia.server.servicedecision.decisionpointsmanager.point.cloud

import android.app.Application
import com.oplus.ums.common.logger.LogUtils2
import java.util.concurrent.CountDownLatch

/**
 * The cloud synthetic decision point; it decides through the device's meta manager, whose
 * version here can't take the decision, so it gives no config and each decision answers failed.
 */
class CloudDecisionPointManager private constructor() {

    val cloudDecisionPoint = CloudPointConfig()

    fun init(application: Application) {
        LogUtils2.warn("CloudDecisionManager", "MetaManager Version not support")
        cloudDecisionPoint.latch.countDown()
    }

    /** The point's decision point config (JSON), set before [latch] is released. */
    class CloudPointConfig {
        val latch = CountDownLatch(1)

        @Volatile
        var config: String = ""
    }

    companion object {
        @Volatile
        private var instance: CloudDecisionPointManager? = null

        @JvmStatic
        fun getInstance(): CloudDecisionPointManager =
            instance ?: synchronized(this) { instance ?: CloudDecisionPointManager().also { instance = it } }
    }
}
