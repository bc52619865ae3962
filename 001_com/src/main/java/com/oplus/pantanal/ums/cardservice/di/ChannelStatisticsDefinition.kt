/*
 * Koin definition that ignores its scope and parameters and builds a new
 * ChannelStatisticsCallBackImpl; StatisticsDefinition registers it as a single, so Koin reuses
 * that one instance.
 */
package com.oplus.pantanal.ums.cardservice.di

import com.oplus.channel.server.api.IChannelStatisticsCallBack
import com.oplus.garsatia.ums.cardservice.domain.statistics.ChannelStatisticsCallBackImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ChannelStatisticsDefinition: Function2<Scope, ParametersHolder, IChannelStatisticsCallBack> {
    override fun invoke(p1: Scope, p2: ParametersHolder): IChannelStatisticsCallBack {
        return ChannelStatisticsCallBackImpl()
    }
}
