/*
 * Filters the card configurations delivered to the assistant screen package by two capability
 * flags that the package declares. Both observe and request re-read these flags through
 * CommonUtils.getPackageBoolean before they hand off to the base policy. The base policy then
 * builds its list through the shouldIncludeConfig override below, which sees the flags just read.
 * A flag the package does not declare reads as false, which turns that capability off.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy

import com.oplus.garsatia.ums.cardservice.domain.ClientProxyFactory
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.configuration.CardConfig
import org.koin.core.component.inject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 针对 'com.coloros.assistantscreen' 的卡片配置下发策略
 *
 * 根据 assistantscreen 声明的支持能力, 对下发的 cardConfig 信息进行筛选.
 */
class AssistantConfigurationPolicy : CardConfigurationPolicy() {

    companion object {
        private const val COLOR_ASSISTANT_SCREEN_PKG = "com.coloros.assistantscreen"

        // 是否支持卡片数据自定义异常场景显示
        const val IS_EXCEPTION_TAG = "isSupportExceptionService"

        // 是否支持预置卡片在未安装时展示
        private const val SUPPORT_PRE_DISPLAY_UNINSTALL = "com.coloros.assistantscreen.support.pre_display"
    }

    private val dependencyLazy: Lazy<ClientProxyFactory> = inject()

    // 是否支持卡片数据自定义异常场景显示
    private val exceptionServiceSupported = AtomicBoolean(false)

    // 是否支持预置卡片在未安装时展示
    private val preDisplaySupported = AtomicBoolean(false)

    override fun getPolicyName(): String = "AssistantConfigurationPolicy"

    override fun observe(observeResStr: String, bs: ByteArray?, callback: (ByteArray) -> Unit) {
        // 更新 assistantscreen 声明的支持能力
        exceptionServiceSupported.set(CommonUtils.getPackageBoolean(COLOR_ASSISTANT_SCREEN_PKG, IS_EXCEPTION_TAG, false))
        preDisplaySupported.set(CommonUtils.getPackageBoolean(COLOR_ASSISTANT_SCREEN_PKG, SUPPORT_PRE_DISPLAY_UNINSTALL, false))
        super.observe(observeResStr, bs, callback)
    }

    override fun request(requestData: ByteArray) {
        // The flags are refreshed here too, so a pulled list follows the package's current
        // declarations rather than the ones read at the last observe.
        exceptionServiceSupported.set(CommonUtils.getPackageBoolean(COLOR_ASSISTANT_SCREEN_PKG, IS_EXCEPTION_TAG, false))
        preDisplaySupported.set(CommonUtils.getPackageBoolean(COLOR_ASSISTANT_SCREEN_PKG, SUPPORT_PRE_DISPLAY_UNINSTALL, false))
        super.request(requestData)
    }

    /**
     * Example: with exception display off and pre-display on, a config with a non-null
     * cardMaintain is dropped, while a cardCfgType 201 config is kept. A null config passes
     * whenever pre-display is on.
     */
    override fun shouldIncludeConfig(config: CardConfig?): Boolean {
        // 不支持异常场景显示时, 需要排除 cardMaintain 不为 null 的 config
        val isExceptionNotSupported = !exceptionServiceSupported.get() && config?.cardMaintain != null
        // 不支持预置卡片未安装展示时, 需要保证 cardCfgType != 201
        val isPreDisplayNotSupported = !preDisplaySupported.get() && !isSupportedCardType(config)
        return !isExceptionNotSupported && !isPreDisplayNotSupported
    }

    override fun onCardConfigUpdated(cardConfig: CardConfig) {
        // 当前不需要处理
    }
}
