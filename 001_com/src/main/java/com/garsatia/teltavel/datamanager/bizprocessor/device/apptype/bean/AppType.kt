/*
 * Enumerates app categories, each pairing a numeric type code with a Chinese description; codes 1
 * to 18 run consecutively, and SHOW_OTHER_TYPE stands apart at 50.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device.apptype.bean

import androidx.annotation.Keep

/**
 * Apptype 类型
 *
 * @property type app type
 * @property des 此类型的释义
 */
@Keep
enum class AppType(val type: Int, val des: String) {
    TYPE_ONLINE_SHOPPING(1, "网上购物"),

    TYPE_VIDEO_PLAYBACK(2, "视频播放"),

    TYPE_SHOOTING_BEAUTIFICATION(3, "拍摄美化"),

    TYPE_SOCIAL_COMMUNICATION(4, "社交通讯"),

    TYPE_MUSIC_STATION(5, "音乐电台"),

    TYPE_FUNCTIONAL_TOOL(6, "实用工具"),

    TYPE_CONVENIENT_LIFE(7, "便捷生活"),

    TYPE_GAME(8, "游戏"),

    TYPE_FINANCIAL_MANAGEMENT(9, "金融理财"),

    TYPE_INFO_READER(10, "资讯阅读"),

    TYPE_EDUCATIONAL_LEARNING(11, "教育学习"),

    TYPE_TRAFFIC_NAVIGATION(12, "交通导航"),

    TYPE_TRAVEL(13, "旅游出行"),

    TYPE_SYSTEM_OPTIMIZATION(14, "系统优化"),

    TYPE_MEDICAL_HEALTH(15, "医疗健康"),

    TYPE_OFFICE_SOFTWARE(16, "办公软件"),

    TYPE_LIFE_AMUSE(17, "生活娱乐"),

    /**
     * TYPE_OTHER and SHOW_OTHER_TYPE have the same description, so des alone cannot tell them
     * apart; compare type instead.
     */
    TYPE_OTHER(18, "其他"),
    SHOW_OTHER_TYPE(50, "其他");

    /**
     * This empty companion lets extension functions be declared on AppType.Companion.
     */
    companion object
}
