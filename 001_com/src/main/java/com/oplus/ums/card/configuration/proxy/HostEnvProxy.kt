/*
 * Lets the host push environment state into the shared EnvConfigManager: protocol agreement, boot
 * wizard completion, env code and test base URL. Each setter compares with the stored value first
 * and returns early when nothing changed, so listeners fire only on a real change. Protocol and
 * boot wizard changes go through notifyConfigChanged, while env and base URL changes loop over
 * their own listener lists directly. setDebug currently does nothing.
 */
package com.oplus.ums.card.configuration.proxy

import androidx.annotation.Keep
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.env.EnvConfigManager

@Keep
class HostEnvProxy {

    /**
     * 同意协议后标志位
     */
    fun setAppMainSwitch(mainSwitch: Boolean) {
        // 如果开关没有发生变化，不更新
        if (EnvConfigManager.userProtocolAgreed == mainSwitch) {
            return
        }

        // 协议状态变化后，更新缓存
        EnvConfigManager.userProtocolAgreed = mainSwitch

        CardLogger.debug(TAG, "set UserProtocolAgreed")

        EnvConfigManager.notifyConfigChanged()
    }

    /**
     * 开机向导完成标志位
     */
    fun setBootWizardFinished() {
        // One-way flag: nothing here sets it back to false, so every call after the first does
        // nothing.
        if (!EnvConfigManager.bootWizardFinished) {
            EnvConfigManager.bootWizardFinished = true

            CardLogger.debug(TAG, "set BootWizardFinished")

            EnvConfigManager.notifyConfigChanged()
        }
    }

    /**
     * 更新卡片配置环境
     */
    fun setEnv(env: Int) {
        if (EnvConfigManager.env != env) {
            EnvConfigManager.env = env

            CardLogger.debug(TAG, "set env:$env")

            EnvConfigManager.envListeners.forEach { listener ->
                listener.onEnvChanged()
            }
        }
    }

    /**
     * 更新卡片配置基础路径
     */
    fun setTestBaseUrl(testBaseUrl: String) {
        // baseUrl未变化，不通知
        if (EnvConfigManager.testBaseUrl == testBaseUrl) {
            return
        } else {
            EnvConfigManager.testBaseUrl = testBaseUrl
        }

        CardLogger.debugLazy(TAG) {
            "设置测试基础路径成功"
        }

        EnvConfigManager.baseUrlListeners.forEach { baseUrlListener -> baseUrlListener.onValueChanged(EnvConfigManager.testBaseUrl) }
    }

    /**
     * 更新调试开关
     */
    fun setDebug(isDebug: Boolean) {
        // 当前不做任何处理
    }

    companion object {
        private const val TAG = "EnvConfigManager"
    }
}
