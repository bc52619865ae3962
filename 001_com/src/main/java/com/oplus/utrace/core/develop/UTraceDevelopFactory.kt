package com.oplus.utrace.core.develop

import com.heytap.nearx.tangramconfig.Env
import com.oplus.utrace.utils.Logs

/**
 * Hands out the core's developer options. A release core is not developing, asks the release
 * cloud and simulates nothing.
 */
object UTraceDevelopFactory {
    private const val TAG = "UTrace.Core.Develop"

    private class ReleaseDeveloper : IUTraceDeveloper {
        override fun isDeveloping(): Boolean = false

        override fun getCloudEnv(): Env = Env.RELEASE

        override fun getCloudTestSwitch(): Boolean = false

        override fun execSimulation(scenario: IUTraceDeveloper.Scenario) {
            Logs.d(TAG, "execSimulation($scenario) skipped, not developing")
        }
    }

    @JvmStatic
    var developer: IUTraceDeveloper = ReleaseDeveloper()
}
