package com.garsatia.teltavel.datamanager.greeting

/** 简报桌面卡片的尺寸 */
enum class CardType(private val typeName: String) {
    CARD_2X1("2x1"),
    CARD_2X2("2x2"),
    CARD_4X2("4x2");

    fun typeName(): String = typeName
}
