/*
 * Holds one brand entry that Gson maps to and from JSON, with each property bound by
 * @SerializedName to a key of the same spelling. Only brandCode must be given when building it in
 * Kotlin. Every other property defaults to null, and supportHardware nests a list of
 * SupportHardware objects.
 */
package com.garsatia.server.connect.ploy.http

import com.google.gson.annotations.SerializedName

/**
 * 品牌.
 */
data class Brand(
        /**
         * 品牌标识.
         */
        @SerializedName("brandCode")
        var brandCode: String,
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
         * 支持的硬件列表.
         */
        @SerializedName("supportHardware")
        var supportHardware: List<SupportHardware>? = null
) {
    /**
     * Prints every constructor property in declaration order, and the hardware list is shown
     * through the list's own toString. For example, Brand("x") gives Brand(brandCode=x,
     * brandName=null, ...).
     */
    override fun toString(): String {
        return "Brand(brandCode=$brandCode, brandName=$brandName, entryBelong=$entryBelong," +
                " brandIcon=$brandIcon, appType=$appType, appPkg=$appPkg, appInstall=$appInstall," +
                " supportHardware=$supportHardware)"
    }
}
