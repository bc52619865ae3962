/*
 * Builds, only when invoked, the log text saying a card config's ColorOS version is too low,
 * embedding the config's toString.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig

/**
 * 日志延迟加载类
 *
 */
class ColorOsVersionLogSupplier(val config: AppLocalCardConfig) : Function0<Any?> {
    override fun invoke(): Any? {
        return "verifyAppCardConfig, colorOSVer too low:$config"
    }
}
