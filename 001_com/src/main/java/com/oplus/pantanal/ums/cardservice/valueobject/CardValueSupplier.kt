package com.oplus.pantanal.ums.cardservice.valueobject

import com.oplus.pantanal.ums.R
import com.oplus.ums.card.configuration.data.entity.ResponseDataVO
import com.garsatia.teltavel.main.TeltaVelViewModel
import com.garsatia.teltavel.main.view.ColorStripAnimationView
import com.garsatia.teltavel.main.view.LoadingLayout
import com.garsatia.server.connect.ploy.http.ServicePkgV3
import com.garsatia.server.servicedecision.decisionpointsmanager.point.cloud.CloudResultHolder
import app.event.UserIntentEvent
import fenrolia.dao.SafeFenroLiaDao
import teltavel.card.DailyRandomStore

// 按 kind 返回对应的惰性计算结果
// Kinds 2 (the news' top summary array, which the tree doesn't hold, read from the fetcher's private
// context), 6 (an ExternalProvider message that the provider doesn't hold), 7 (a seedling intent
// class that exists nowhere) and 8 (a DAO getter that the service govern database doesn't hold) are
// not built: nothing creates them.
class CardValueSupplier (
    private val value: Any?, private val kind : Int
        ) : () -> Any? {
    override fun invoke(): Any? {
        return when(kind) {
            0 -> (value as CardIdentify).run {
                val entranceKey = CardIdentify.sCardEntranceNames[hostId]
                entranceKey?.let { identityKey + "#" + entranceKey } ?: identityKey
            }
            1 -> "getAllDataFromServer responseData: ${(value as ResponseDataVO?)?.toLogString()}"
            3 -> DailyRandomStore((value as TeltaVelViewModel).app)
            4 -> (value as LoadingLayout).findViewById<ColorStripAnimationView>(R.id.color_strip_animation_view)
            5 -> (value as ServicePkgV3).run {
                "createSupportType id:$servicePkgId, type:$type"
            }
            9 -> (value as CloudResultHolder).run {
                "No Charging Mode: update request cloud count[0] time[${System.currentTimeMillis()}]"
            }
            10 -> "[dealWithUserEvent] REMOVE_ORDER_VIEW event:${value as UserIntentEvent}"
            else -> (value as SafeFenroLiaDao).run{ databaseLazy.value.dao() }
        }
    }
}
