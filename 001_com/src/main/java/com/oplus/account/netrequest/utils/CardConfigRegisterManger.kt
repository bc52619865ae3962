package com.oplus.account.netrequest.utils

/** The view pager of compose cards: its top margin and height, a card's width and the space beside it. */
object CardConfigRegisterManger {
    val VIEWPAGER_TOP_PADDING get() = CardDimens.viewpagerMarginTop
    val SERVICE_ITEM_HEIGHT get() = CardDimens.viewpagerHeight
    val CARD_CONTENT_WIDTH get() = CardDimens.composeContainerWidth
    val CARD_CONTENT_PANEL_WIDTH get() = CardDimens.viewpagerItemSpace
}
