package com.garsatia.server.repository.db.service_govern_db.entity

import androidx.annotation.Keep

/**
 * 单个产品开关信息,用于产品治理开关
 */
@Keep
data class ServiceSwitchEntity(
    // 产品id
    val subDomain: String,
    // 品牌
    val brandCode: String,
    // 服务场景
    var domain: String?,
    // 支持的交互方式
    var supportType: Int = -1,
    // 品牌级别开关
    var brandSwitch: Int = 1,
    // 产品级别开关
    var subDomainSwitch: Int = 1,
    // 服务场景级别开关
    var domainSwitch: Int = 1,
    // 关闭入口标志位
    var closeEntry: Int = -1,
    // 入口支持状态
    var supportEntry: Int = -1,
    // 产品类型
    var typeFlag: Int = 1,
    // 产品启用状态
    var subdomainEnable: Int = 1
) {
    // 自定义格式,不包含subdomainEnable
    override fun toString(): String =
        "ServiceSwitchEntity(subDomain=$subDomain, brandCode=$brandCode, domain=$domain, " +
            "supportType=$supportType, brandSwitch=$brandSwitch, subDomainSwitch=$subDomainSwitch, " +
            "domainSwitch=$domainSwitch, closeEntry=$closeEntry,supportEntry = $supportEntry),typeFlag = $typeFlag"
}
