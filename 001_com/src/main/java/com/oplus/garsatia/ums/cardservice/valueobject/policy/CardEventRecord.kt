package com.oplus.garsatia.ums.cardservice.valueobject.policy

import card.manager.CardAction2
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import java.util.concurrent.ConcurrentHashMap

/**
 * The last life-circle state that a host reported of each observed card: 1 created, 2 subscribed,
 * 3 shown (resume, show), 4 hidden (pause, hide). Data of a card that is not shown is only cached.
 */
object CardEventRecord {
    @JvmField
    val cardStates = ConcurrentHashMap<CardIdentify, Int>()

    @JvmStatic
    fun recordByEventType(identify: CardIdentify, action: CardAction2) {
        if (action.type != CardAction2.TYPE_LIFE_CIRCLE) return
        val state = when (action.params["life_circle"]) {
            "create" -> 1
            "subscribed" -> 2
            "resume", "show" -> 3
            "pause", "hide" -> 4
            else -> return
        }
        cardStates[identify] = state
    }

    @JvmStatic
    fun removeRecord(identify: CardIdentify) {
        cardStates.remove(identify)
    }
}
