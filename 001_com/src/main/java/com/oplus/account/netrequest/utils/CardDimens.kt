package com.oplus.account.netrequest.utils

/**
 * The default-card edit screen's sizes in pixels, which its activity reads from the resources for the screen
 * it opens on (large or not); the card lists and the view pager size themselves by them.
 */
object CardDimens {
    var viewpagerItemSpace = 0
    var cardContainer2x2Height = 0
    var cardContainer2x4Width = 0
    var card2x2Height = 0
    var card2x4Width = 0
    var composeContainerWidth = 0
    var composeContainerHeight = 0
    var cardHorizontalSpace = 0
    var viewpagerHeight = 0
    var composeNameTopMargin = 0
    var composeCardSpace = 0
    var viewpagerMarginTop = 0
}
