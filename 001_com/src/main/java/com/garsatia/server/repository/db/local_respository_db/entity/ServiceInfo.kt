/*
 * Holds one service's configuration record. It decodes the bit flags packed into unPlatform and
 * turns a feature-control string into a list of enable/disable beans; parsing only reads fields
 * and builds a fresh list.
 */
package com.garsatia.server.repository.db.local_respository_db.entity

import androidx.annotation.Keep
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import app.service.entity.ServiceInfoFeatureBean

@Keep
data class ServiceInfo(
    val serviceId: String,
    var packageName: String,  //原始应用包名
    val serviceCategory: Int,
    val channelType: Int,
    val supportActiveUpdate: Boolean? = false,
    val minActiveUpdateInterval: Int? = -1,
    val supportType: Int? = null,
    val subDomain: String? = null,
    val brandCode: String? = null,
    val unPlatform: Int = 0, //0无特殊处理  1平板过滤系统服务  2 非系统用户过滤系统服务
    val supportFeatureControl: String? = null, //是否支持功能级的配置控制，如：top,enable;bottom,disable
    val packageNameList: String? = null
) {

    /**
     * Tests bit 0 of unPlatform; for example, 5 (binary 101) sets bits 0 and 2, so this check and
     * the OS16 one are true while the non-system-user check is false.
     */
    fun isFilterSystemServiceInPad(): Boolean {
        return unPlatform != 0 && (unPlatform and 1) == 1
    }

    fun isFilterSystemServiceInPadOS16(): Boolean {
        return unPlatform != 0 && ((unPlatform shr 2) and 1) == 1
    }

    fun isFilterUnSystemUser(): Boolean {
        // Kotlin infix calls associate left to right, so this reads (unPlatform shr 1) and 1,
        // which is bit 1.
        return unPlatform != 0 && (unPlatform shr 1 and 1) == 1
    }

    /**
     * Declared in the body, so it is left out of equals, hashCode, copy and toString.
     */
    var relatedServiceInfos: List<ServiceInfo>? = null

    /**
     * 功能控制规则
     */
    fun featureBeanParser(supportFeatureControl: String): List<ServiceInfoFeatureBean> {
        if (supportFeatureControl.isBlank()) {
            return emptyList()
        }

        LogUtils.d("featureBeanParser") {
            "support_feature_control:$supportFeatureControl, id:$serviceId"
        }

        val featureBeans = mutableListOf<ServiceInfoFeatureBean>()
        // Given "top,enable;bottom,disable", this yields top→true and bottom→false; empty segments
        // from a trailing ";" are skipped.
        supportFeatureControl.split(";").filter {
            it.isNotBlank()
        }.forEach { enableString ->
            val contains = enableString.substringAfter(",")
            LogUtils.d("featureBeanParser") {
                "enableString:$contains, id:$serviceId"
            }

            var enable = contains.equals("enable", ignoreCase = true)
            val disable = contains.equals("disable", ignoreCase = true)
            // Everything before the first comma becomes the key, and a later comma stays in the
            // value part.
            val metaDataKey = enableString.substringBefore(",")
            LogUtils.d("featureBeanParser") {
                "metaDataKey:$metaDataKey, id:$serviceId, enable:${enable}, disable:${disable}"
            }
            if (enable) {
                featureBeans.add(ServiceInfoFeatureBean(metaDataKey, true))
            } else if (disable) {
                featureBeans.add(ServiceInfoFeatureBean(metaDataKey, false))
            } else {
                LogUtils.e("featureBeanParser", "enableString:${contains} error")
            }

        }

        return featureBeans
    }

    companion object {
        fun describeEnableString(enableString: String, info: ServiceInfo): String =
            "enableString:$enableString, id:${info.serviceId}"
    }
}
