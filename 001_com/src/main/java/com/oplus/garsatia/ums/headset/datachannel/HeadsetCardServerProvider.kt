/*
 * A channel server provider whose only customisation is returning the fixed authority from its
 * companion object.
 */
package com.oplus.garsatia.ums.headset.datachannel

import com.oplus.channel.server.provider.ChannelServerProvider

class HeadsetCardServerProvider: ChannelServerProvider() {
    override fun getAuthority(): String {
        return AUTHORITY_HEAD_SET
    }
    companion object {
        const val TAG = "HeadsetCardServerProvider"
        const val AUTHORITY_HEAD_SET = "com.oplus.card.server.headset.provider"
    }
}
