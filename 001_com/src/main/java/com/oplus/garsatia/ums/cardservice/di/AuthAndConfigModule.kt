/*
 * Supplies small lambdas for card setup: one logs a raw card config and then converts it to an
 * extra value object, and one maps an auth id to a service id.
 */
package com.oplus.garsatia.ums.cardservice.di

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.vo.rawToCardConfigExtraVO
import com.oplus.ums.card.configuration.repository.local.proxy.RawCardConfigLogSupplier
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.oplus.ums.card.configuration.data.ConfigLambdaHandler

/**
 * Logs under the QuickAppCardProviderProxy tag before converting, so the record is written even if
 * the conversion throws.
 */
internal val quickAppConfigToExtraVO = { po: RawCardConfigPO ->
    CardLogger.d("QuickAppCardProviderProxy", RawCardConfigLogSupplier(po, 0))
    po.rawToCardConfigExtraVO(6)
}

/**
 * Formats a service as id[card sizes],score=N, each size as ConfigLambdaHandler(3) formats it.
 */
internal val briefServiceInfoDescription = { service: BriefServiceInfo ->
    "${service.serviceId}[${service.supportCardSizes.joinToString(",", transform = ConfigLambdaHandler(3) as (Int) -> CharSequence)}],score=${service.score}"
}

/**
 * Returns its receiver, so an auth id is used unchanged as the service id.
 */
internal val authIdToServiceId: String.() -> String
    get() = { this }
