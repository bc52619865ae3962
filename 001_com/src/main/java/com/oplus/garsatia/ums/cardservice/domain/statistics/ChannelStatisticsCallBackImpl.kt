/*
 * Turns channel error callbacks into statistics events through StatisticsReporter, tagged with the
 * card type; the extra bundle is ignored.
 */
package com.oplus.garsatia.ums.cardservice.domain.statistics

import android.content.Context
import android.os.Bundle

import com.oplus.channel.server.api.IChannelStatisticsCallBack

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 接收channel上报的错误，进行上报
 */
class ChannelStatisticsCallBackImpl : IChannelStatisticsCallBack, KoinComponent {

    /**
     * Resolved from Koin on first access, so the context is looked up only when an error is first
     * reported.
     */
    private val contextLazy: Lazy<Context> = inject()

    override fun onCreateChannelError(cardType: String, extra: Bundle?) {
        StatisticsReporter.reportEvent(contextLazy.value, cardType, "card_service_channel_create_error")
    }

    override fun onReceiveUIDataError(cardType: String, extra: Bundle?) {
        StatisticsReporter.reportEvent(contextLazy.value, cardType, "card_service_receive_data_error")
    }
}
