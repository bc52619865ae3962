package com.oplus.ums.common.utils

import com.oplus.garsatia.ums.cardservice.domain.DomainValueProvider

/**
 * 检测系统UI主题是否为浅色模式
 */
object AiSettingChecker {
    /**
     * Read once per process; later theme changes are not seen until restart.
     */
    private val colorModeLazy = lazy { DomainValueProvider.getValue(TDomainDataServiceSelector.SYSTEM_COLOR_MODE) }

    @JvmStatic
    fun isLightMode(): Boolean {
        return "LIGHT" == colorModeLazy.value
    }
}
