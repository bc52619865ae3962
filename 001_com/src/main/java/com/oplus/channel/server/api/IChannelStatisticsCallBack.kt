package com.oplus.channel.server.api

import android.os.Bundle

/**
 * Told when a card's channel could not be created or its UI data did not arrive.
 */
interface IChannelStatisticsCallBack {

    fun onCreateChannelError(cardType: String, extra: Bundle?)

    fun onReceiveUIDataError(cardType: String, extra: Bundle?)
}
