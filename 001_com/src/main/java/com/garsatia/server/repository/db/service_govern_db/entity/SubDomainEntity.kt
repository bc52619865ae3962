/*
 * Holds one subdomain record: its brand details, the service package and host component that serve
 * it, minimum host and platform versions, timing values, status flags and app-launch info. Only
 * subdomain, brandCode, cloudStatus and validTime must be passed in. Every other property has a
 * default: empty strings, -1 for versions and type codes, 0 for times, 1 for enable, and null for
 * the app fields. The var properties can be changed after construction, while equals, hashCode and
 * copy are generated from all constructor properties.
 */
package com.garsatia.server.repository.db.service_govern_db.entity

import androidx.annotation.Keep

/**
 * Keeps the class and its members from being removed or renamed during code shrinking, so property
 * names stay as declared at runtime.
 */
@Keep
data class SubDomainEntity(
        /**
         * 域名
         */
        val subdomain: String,

        /**
         * 品牌编码
         */
        val brandCode: String,

        /**
         * 服务包名
         */
        var servicePkgId: String? = "",

        /**
         * 包版本
         */
        var servicePkgVersion: Long = -1,

        /**
         * 服务包类型
         */
        var type: String? = "",

        /**
         * 宿主包名
         */
        var hostPkgName: String? = "",

        /**
         * 宿主组件
         */
        var hostCompName: String? = "",

        /**
         * 最小平台宿主版本
         */
        var minHostVersion: Long? = -1,

        var minPlatformVersion: Long? = -1,

        /**
         * 创建时间
         */
        var createTime: Long = 0,

        /**
         * 偏移时间
         */
        var randomTime: Long = 0,

        /**
         * 云服务开关状态
         */
        val cloudStatus: Int,

        /**
         * 类型
         */
        var supportType: Int = -1,
        /**
         * 是否可用
         */
        val enable: Int = 1,


        /**
         * 品牌名称
         */
        val brandName: String? = "",

        /**
         * 品牌icon
         */
        val brandIcon: String? = "",

        /**
         * 有效时间
         */
        val validTime: Long,

        /**
         * 对应域名的应用程序类型
         */
        val appType: Int?=null,

        /**
         * 打开应用服务包
         */
        val appPkg: String?=null,

        val appInstall: Int?=null,

        var supportEntry: Int = -1,

        var brandDesc: String? = "",

        ) {

    /**
     * Replaces only the generated string form; equals, hashCode and copy stay generated.
     */
    override fun toString(): String {
        // Null properties print as "null" through the string templates, so a default-built record
        // shows "appType=null" and "servicePkgVersion=-1".
        return "SubdomainServiceEntity(subDomain=$subdomain" +
            ", brandCode=$brandCode" +
            ", servicePkgId=$servicePkgId, servicePkgVersion=$servicePkgVersion" +
            ", type=$type, hostPkgName=$hostPkgName, hostCompName=$hostCompName" +
            ", minHostVersion=$minHostVersion, minPlatformVersion=$minPlatformVersion" +
            ", createTime=$createTime, randomTime=$randomTime, cloudStatus=$cloudStatus" +
            ", brandDesc =$brandDesc, supportEntry=$supportEntry, enable=$enable, validTime=$validTime" +
                ", brandName=$brandName" +
                "brandIcon=$brandIcon" +
                ",validTime=${validTime}" +
                ",appType=${appType}" +
                ",appPkg=${appPkg}" +
                ",appInstall=${appInstall}"+
                ", supportEntry = $supportEntry)"
    }
}
