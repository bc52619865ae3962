/*
 * Defers ten kinds of output. Most are log strings, but kind 4 returns a new GestureDispatcher and
 * kind 5 returns a dimension. Each branch casts payload to the type its kind expects, and a
 * mismatch throws when invoked. Kind 1 queries network capabilities through Injector.context at
 * invoke time, so it reports state when the message is built, not when the supplier was created.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import android.content.Context
import android.net.Network
import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.network.NetworkUtils2
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.garsatia.teltavel.calendarui.view.GestureDispatcher
import com.garsatia.teltavel.main.summary.SummaryAnimator
import com.garsatia.server.servicedecision.intentmanager.IntentManager
import app.seedling.SeedlingCacheInfo
import java.io.IOException

// Deferred log message or value, chosen by kind.
public class MessageSupplier(
    public final val payload: Any?,
    public final val kind: Int,
) : Function0<Any?> {

    override fun invoke(): Any? =
        when (kind) {
            0 -> {
                "${(payload as CardIdentify).toDisplayName()} observeCardCache: notify"
            }

            // The capabilities of the given Network are looked up only when invoked. The validated
            // part of the text is fixed at false.
            1 -> {
                "onLost isNetworkValidated: false, networkType: ${NetworkUtils2.getTransportType(NetworkUtils2.getNetworkCapabilities2(Injector.context, payload as Network))}"
            }

            2 -> {
                "not support childModel remove:${payload as RpkLocalCardConfig}"
            }

            3 -> {
                "type = ${(payload as RawCardConfigPO).type}, host app version too low"
            }

            4 -> {
                // Creates a new GestureDispatcher on every call.
                GestureDispatcher((payload as Context))
            }

            // Returns the corner radius as a Float, or null when the animator has no view; no
            // message is produced.
            5 -> {
                (payload as SummaryAnimator).view?.resources?.getDimension(R.dimen.background_min_corner_radius)
            }

            // hostName is read through the smart cast made by the first as, from the same
            // SeedlingCacheInfo.
            6 -> {
                "${(payload as SeedlingCacheInfo).serviceId} need update hostName:${payload.hostName}"
            }

            // A Throwable with no message prints as null inside the text.
            7 -> {
                "registerNetworkCallback error: ${(payload as Throwable).message}"
            }

            // Any kind other than 0 to 8 falls to the next branch and must carry an IntentManager.
            8 -> {
                "loadConfigFromAssets: exception msg: ${(payload as IOException).message}"
            }

            else -> {
                "[handleGarsatiaIntentList] : lastIntentList${(payload as IntentManager).cachedIntents}"
            }
        }
}
