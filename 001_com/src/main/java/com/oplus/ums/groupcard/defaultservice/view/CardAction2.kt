package com.oplus.ums.groupcard.defaultservice.view

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * The rounded outline of a [RoundFrameLayout]: its content rect (inside the padding) with its
 * corner radius.
 */
internal class CardAction2(private val owner: RoundFrameLayout) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(
            owner.paddingLeft, owner.paddingTop, owner.width - owner.paddingRight,
            owner.height - owner.paddingBottom, owner.cornerRadius,
        )
    }
}
