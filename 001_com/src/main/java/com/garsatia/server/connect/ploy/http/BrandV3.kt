/*
 * Holds a brand entry in the same Gson-mapped shape as Brand, with three differences: brandCode
 * may be null, a read-only servicePkgs list of ServicePkgV3 replaces the hardware list, and
 * brandDesc is non-null with a default. Each JSON key matches its Kotlin property name through
 * @SerializedName.
 */
package com.garsatia.server.connect.ploy.http

import com.google.gson.annotations.SerializedName

/**
 * 品牌.
 */
data class BrandV3(
        /**
         * 品牌标识.
         */
        @SerializedName("brandCode")
        var brandCode: String?,
        /**
         * 品牌名.
         */
        @SerializedName("brandName")
        var brandName: String? = null,
        /**
         * 品牌所属入口.
         */
        @SerializedName("entryBelong")
        var entryBelong: Int? = null,
        /**
         * 品牌icon.
         */
        @SerializedName("brandIcon")
        var brandIcon: String? = null,
        /**
         * 应用类型.
         */
        @SerializedName("appType")
        var appType: Int? = null,
        /**
         * 应用包名.
         */
        @SerializedName("appPkg")
        var appPkg: String? = null,
        /**
         * 是否需要应用安装.
         */
        @SerializedName("appInstall")
        var appInstall: Int? = null,
        /**
         * 支持的服务包列表.
         */
        @SerializedName("servicePkgs")
        val servicePkgs: List<ServicePkgV3>? = null,
        /**
         * 品牌描述.
         */
        @SerializedName("brandDesc")
        var brandDesc: String = ""
) {
    /**
     * Lists all nine properties in declaration order, ending with brandDesc. Because brandDesc is
     * declared non-null with a default, a BrandV3 built in Kotlin without it still prints a string
     * there rather than null.
     */
    override fun toString(): String {
        return "BrandV3(brandCode=$brandCode, brandName=$brandName, entryBelong=$entryBelong," +
                " brandIcon=$brandIcon, appType=$appType, appPkg=$appPkg, appInstall=$appInstall," +
                " servicePkgs=$servicePkgs, brandDesc=$brandDesc)"
    }
}
