/*
 * Serves as the card-data channel server provider under one fixed authority string.
 */
package com.garsatia.teltavel.provider

import com.oplus.channel.server.provider.ChannelServerProvider

/**
 * 卡片数据通道Provider
 * 用于提供与卡片服务端通信的通道
 */
class CardDataChannelProvider : ChannelServerProvider() {
    override fun getAuthority(): String = "com.oplus.card.ums.server.teltavel.provider"
}
