/*
 * Suspend callback run with a fingerprint. It logs the fingerprint with the supplied message, then
 * reloads all data through requestAllData with 19 and the captured response.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.entity.MergeResponse

internal class RestApiServiceScheduleTimeSetJobClosure2x1(
    private val service: RestApiService,
    private val lastResponse: MergeResponse?,
    private val lastMessage: () -> String
) : suspend (Long) -> Unit {
    override suspend fun invoke(fingerprint: Long) {
        CardLogger.debugLazy("RestApiService") {
            "execute @ set job @ $fingerprint @ ${lastMessage()}"
        }
        // 刷新数据 job 执行的时候使用最后的数据
        service.requestAllData(19, lastResponse)
    }
}
