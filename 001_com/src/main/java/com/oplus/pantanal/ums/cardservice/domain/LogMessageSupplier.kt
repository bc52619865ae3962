/*
 * A kind-selected supplier that mostly builds log strings from the captured value, though kinds 3,
 * 4 and 5 do other work. Kind 3 records a config change and pushes true into the repository's
 * subject. Kind 4 returns the operation widget config DAO from the database. Kind 5 finds the
 * colour strip view in a loading layout. Unknown kinds fall to the UserIntentEvent message, so the
 * value must match each kind's cast.
 */
package com.oplus.pantanal.ums.cardservice.domain

import mapconfig.ActionMapConfig
import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.track.CardConfigMonitor
import com.oplus.ums.card.configuration.data.entity.ResponseDataVO
import com.oplus.ums.card.configuration.repository.AbstractCardConfigRepository
import com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigSafeDao
import com.garsatia.teltavel.main.view.ColorStripCardAnimationView
import com.garsatia.teltavel.main.view.LoadingLayout
import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity
import app.event.UserIntentEvent

class LogMessageSupplier(private val value: Any?, private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                return "scanned_notify_ scanStateChangeSubject value is ${value as Boolean}"
            }

            1 -> {
                val identify = value as CardIdentify
                // Joins the identity's card type, index and host id with "&": type 5, index 0 and
                // host "h" give "card:5&0&h".
                return "card:${identify.cardType}&${identify.cardIndex}&${identify.hostId}"
            }

            2 -> {
                val responseData = value as ResponseDataVO
                return "getAllDataFromServer responseData: ${responseData.toLogString()}"
            }

            3 -> {
                val repository = value as AbstractCardConfigRepository
                CardLogger.debug("AbsCardDisabilityManager", "card config change called")
                CardConfigMonitor.track(6, "")
                // Subscribers of the repository's subject get true only after the log line and the
                // tracking event are written.
                repository.subject.onNext(true)
                return Unit
            }

            4 -> {
                val dao = value as OperationWidgetConfigSafeDao
                return dao.database.getOperationWidgetConfigDao()
            }

            5 -> {
                val loadingView = value as LoadingLayout
                return loadingView.findViewById<ColorStripCardAnimationView>(R.id.color_strip_card_view)
            }

            6 -> {
                val parse = value as ActionMapConfig
                return "checkCloudUpdate parse: $parse"
            }

            7 -> {
                val entity = value as SystemResultEntity
                return "[updateService] multiService serviceId:${entity.serviceId}, serviceInstanceId:${entity.serviceInstanceId}"
            }

            8 -> {
                val e = value as Throwable
                // Only the message is kept, so a Throwable with no message logs "null".
                return "checkLocalConfig failure out. error info : ${e.message}"
            }

            else -> {
                val event = value as UserIntentEvent
                return "[dealWithUserEvent] INTENT_CLOSE_REMINDER event:$event"
            }
        }
    }
}
