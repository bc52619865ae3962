package com.oplus.account.netrequest.utils

/** The optional cards' sizes: a 2x2 card's image in its selected frame, a 2x4 card's, and the gap between cards. */
object CardSizeUtils {
    val cardImageSize get() = CardDimens.card2x2Height
    val cardSelectedSize get() = CardDimens.cardContainer2x2Height
    val singleCardImageWidth get() = CardDimens.card2x4Width
    val singleCardSelectedWidth get() = CardDimens.cardContainer2x4Width
    val cardSpacing get() = CardDimens.cardHorizontalSpace
}
