package com.oplus.garsatia.ums.headset.datachannel

import com.oplus.seedling.sdk.datachannel.provider.CardServerProvider

/**
 * Exposes the card data channel under the fixed headset authority string.
 */
class HeadsetCardServerProvider: CardServerProvider() {
    override fun getAuthority(): String {
        return AUTHORITY_HEAD_SET
    }
    companion object {
        const val TAG = "HeadsetCardServerProvider"
        const val AUTHORITY_HEAD_SET = "com.oplus.card.server.headset.provider"
    }
}
