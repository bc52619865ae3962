/*
 * A card's type, package name and filter cause. The package name goes through StringMaskUtils in
 * toString, and it is left out of the track string.
 */
package com.oplus.ums.card.configuration.data.vo

import androidx.annotation.Keep

import com.oplus.ums.card.common.StringMaskUtils

@Keep
data class CardConfigExtraVO(
    /**
     * 卡的类型
     */
    val type: Int = -1,
    /**
     * 卡对应的服务的包名
     */
    val packageName: String,

    /**
     * 卡片过滤原因
     */
    val invalidCause: Int = 0,
) {
    override fun toString(): String {
        return "CardConfigExtraVO(type=$type, packageName='${StringMaskUtils.maskEvenChars(packageName)}', invalidCause=$invalidCause"
    }

    fun toTrackString() = "{type=$type, invalidCause=$invalidCause}"
}
