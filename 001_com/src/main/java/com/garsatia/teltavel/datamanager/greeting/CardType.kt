/*
 * Card sizes, each with a string value; typeName() returns that same value.
 */
package com.garsatia.teltavel.datamanager.greeting

/** 简报桌面卡片的尺寸；value 为外部查询参数 card 的取值 */
enum class CardType(val value: String) {
    CARD_2X1("2x1"),
    CARD_2X2("2x2"),
    CARD_4X2("4x2"),
    UNKNOWN("unknown");

    fun typeName(): String = value
}
