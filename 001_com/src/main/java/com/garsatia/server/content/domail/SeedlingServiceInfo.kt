/*
 * Immutable result of a service lookup, holding text fields and an optional icon. @Keep keeps its
 * members through code shrinking.
 */
package com.garsatia.server.content.domail

import android.graphics.drawable.Drawable
import androidx.annotation.Keep

/**
 * 服务信息
 */
@Keep
data class SeedlingServiceInfo(
    /**
     * 秧苗id
     */
    val serviceId: String,
    /**
     * 秧苗名称
     */
    val name: String,
    /**
     * 二级域名标识
     */
    val subDomain: String,
    /**
     * 二级域名描述 UMS 上的描述
     */
    val subDomainDesc: String,

    /**
     *  二级域名的 Icon
     */
    val icon: Drawable?
) {
    @Keep
    companion object {
        @JvmStatic
        fun empty(): SeedlingServiceInfo {
            // All-empty placeholder with no icon, matching what a failed lookup would carry apart
            // from serviceId.
            return SeedlingServiceInfo("", "", "", "", null)
        }
    }
}
