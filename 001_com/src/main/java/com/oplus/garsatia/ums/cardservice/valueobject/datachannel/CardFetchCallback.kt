package com.oplus.garsatia.ums.cardservice.valueobject.datachannel

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.ums.card.configuration.CheckResult

/** Logs where the card config check found the card config of a card that had none. */
internal class CardFetchCallback(private val channel: CardDataChannelImpl) : (CheckResult) -> Unit {
    override fun invoke(result: CheckResult) {
        DebugLog.i("CardDataChannelImpl", "issueCardConfiguration: $channel, result = $result")
    }
}
