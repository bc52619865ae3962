/*
 * Holds shared constants: two source-only annotation classes whose companions name the allowed
 * integer values for card usage and card type, lists of type-code strings, and four content URIs
 * that share one authority and differ only in path.
 */
package com.garsatia.server.common.utils

import android.net.Uri
import androidx.annotation.Keep

/**
 * 固定不变的常量。
 */
internal object Constant {

    /**
     * 卡片使用方式。
     *
     * @property DEFAULT 默认。
     * @property DESKTOP 桌面使用。
     * @property NOTIFICATION 通知栏使用。
     */
    @Retention(AnnotationRetention.SOURCE)
    @Keep
    annotation class UseTemplate {
        /**
         * The values run from 0 to 2. Because the annotation is kept only in source, it marks
         * intended values for readers and tools but adds no runtime check.
         */
        companion object {
            const val DEFAULT = 0
            const val DESKTOP = 1
            const val NOTIFICATION = 2
        }
    }

    /**
     * 卡片类型。
     *
     * @property LIVE_TYPE 实况卡片。
     * @property IMMEDIATE 及时信息卡片。
     */
    @Retention(AnnotationRetention.SOURCE)
    @Keep
    annotation class SeedlingType {
        /**
         * Numbering starts at 1, so 0 is not a named card type here.
         */
        companion object {
            const val LIVE_TYPE = 1
            const val IMMEDIATE = 2
        }
    }

    /**
     * 主一级type。
     */
    val typeCodesPrimary = listOf("268451923", "536878801")

    /**
     * 次一级type。
     */
    val typeCodesSecondary = listOf("268451922", "536878737")

    /**
     * 二级type分组。
     */
    val codeGroups = listOf(
        listOf("536878265", "536878933"), listOf("536874238", "536879148"),
        listOf("536874236", "536879151"), listOf("536878968", "536879178")
    )

    /**
     * 修改配置开关类型通知uri。
     */
    internal val changeAdviceUri: Uri =
        Uri.parse("content://com.oplus.garsatia.ums.statictis/change_advice_settings")

    /**
     * 卡片信息uri
     */
    internal val widgetInfoUri: Uri =
        Uri.parse("content://com.oplus.garsatia.ums.statictis/widget_info")

    /**
     * 获取当前手机的upk版本列表
     */
    internal val aldeVikListUri: Uri =
        Uri.parse("content://com.oplus.garsatia.ums.statictis/getAldeVikList")

    /**
     * 通知卡片uri
     */
    internal val notifyCardUri: Uri =
        Uri.parse("content://com.oplus.garsatia.ums.statictis/notify_card")

}
