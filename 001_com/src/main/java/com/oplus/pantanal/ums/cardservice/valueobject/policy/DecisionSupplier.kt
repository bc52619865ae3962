/*
 * Builds a log message or object only when invoke is called, with kind choosing one of seven
 * branches. Each branch casts payload to a fixed type, so whoever creates the supplier must pair
 * each kind with a matching payload, or invoke throws.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import ui.cardscale.CardScaleAnimator
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.garsatia.teltavel.calendarui.view.ScalableCardView
import com.garsatia.server.content.scan.entity.Protocol
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSystemResultDao
import com.garsatia.server.servicedecision.decisionmanager.ServiceDecisionManager

// Deferred log message or value, chosen by kind.
public class DecisionSupplier(
    public final val payload: Any?,
    public final val kind: Int,
) : Function0<Any?> {

    /**
     * Any kind outside 0 to 5, negatives included, goes to the Set branch.
     */
    override fun invoke(): Any? =
        when (kind) {
            0 -> {
                "${(payload as CardIdentify).toDisplayName()} observeCardCache cardConfig is null"
            }

            1 -> {
                // Returns a new CardScaleAnimator on each call, not a string.
                CardScaleAnimator(payload as ScalableCardView)
            }

            2 -> {
                Protocol.describeSettingTypeCheck(payload as Protocol)
            }

            3 -> {
                "encrypt before: ${payload as String}"
            }

            // Returns the DAO from getSystemDecisionResultDao rather than a message.
            4 -> {
                (payload as SafeSystemResultDao).databaseLazy.getSystemDecisionResultDao()
            }

            5 -> {
                "sendSceneListInternal:isLastFoundAllIntentsService:${(payload as ServiceDecisionManager).allIntentsFoundService}"
            }

            else -> {
                "validDPSet: ${payload as Set<*>}"
            }
        }
}
