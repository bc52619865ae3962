/*
 * Supplies only the authority string for a ChannelServerProvider and leaves all other behaviour to
 * the base class.
 */
package com.garsatia.server.content.servicecore.provider

import com.oplus.channel.server.provider.ChannelServerProvider

class CardDataProvider : ChannelServerProvider() {
    companion object {
        const val AUTHORITY = "com.oplus.garsatia.ums.cardService.provider"
    }
    override fun getAuthority(): String {
        return AUTHORITY
    }
}
