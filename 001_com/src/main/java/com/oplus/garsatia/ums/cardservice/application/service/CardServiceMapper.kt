package com.oplus.garsatia.ums.cardservice.application.service

import com.oplus.garsatia.ums.cardservice.domain.CardCreator
import com.oplus.garsatia.ums.cardservice.valueobject.datachannel.CardDataChannelImpl
import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import com.oplus.ums.card.configuration.data.po.CardConfigPo

// Kind 0: creates a CardDataChannelImpl for a CardCreator
// Kind 1: reads the type of a CardConfigPo
// Other kinds: reads the priority of an AppLocalCardConfig
class CardServiceMapper(@JvmField val kind: Int) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? =
        when (kind) {
            // Kind 0 wraps the creator in a new data channel; the cast throws ClassCastException
            // if the argument is another type.
            0 -> {
                val creator = p1 as CardCreator
                CardDataChannelImpl(creator)
            }
            1 -> {
                val config = p1 as CardConfigPo
                config.type
            }
            else -> {
                val config = p1 as AppLocalCardConfig
                config.priority
            }
        }
}
