package com.oplus.garsatia.ums.cardservice.di

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.vo.rawToCardConfigExtraVO
import com.oplus.ums.card.configuration.repository.local.proxy.RawCardConfigLogSupplier
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.ModelLambdaHandler

/**
 * Logs the raw config before converting it with variant 6; the log supplier is passed in instead
 * of a built string.
 */
internal val quickAppConfigToExtraVO = { po: RawCardConfigPO ->
    CardLogger.d("QuickAppCardProviderProxy", RawCardConfigLogSupplier(po, 0))
    rawToCardConfigExtraVO(po, 6)
}

/**
 * Formats a service as name[functions],score=N; for example "svc[a,b],score=3" for two functions.
 */
internal val briefServiceInfoDescription = { service: BriefServiceInfo ->
    "${service.serviceName}[${service.functions.joinToString(",", transform = ModelLambdaHandler(0))}],score=${service.score}"
}

/**
 * Identity mapping: the auth id is used unchanged as the service id.
 */
internal val authIdToServiceId: String.() -> String
    get() = { this }
