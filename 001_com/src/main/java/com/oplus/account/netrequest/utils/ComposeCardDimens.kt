package com.oplus.account.netrequest.utils

/** A compose card's size in the view pager, its name's top margin and the space before its second card. */
object ComposeCardDimens {
    val composeCardWidth get() = CardDimens.composeContainerWidth
    val composeCardHeight get() = CardDimens.composeContainerHeight
    val composeNameTopMargin get() = CardDimens.composeNameTopMargin
    val secondCardMarginStart get() = CardDimens.composeCardSpace
}
