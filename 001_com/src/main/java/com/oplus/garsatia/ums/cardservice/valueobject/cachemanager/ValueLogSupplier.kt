/*
 * Produces log content, or performs an action, chosen by an integer type, only when invoked. Most
 * branches build a message string from value. Branch 3 returns a language code instead, and branch
 * 5 calls into the running service and returns Unit. Because of these mixed results the return
 * type is Any?, so callers receive whatever the chosen branch produced.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import com.oplus.ms.dynamic.manager.beans.UpdateResultEntity
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.CardCacheKey
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.dynamic.manager.RunningServiceHelper
import com.garsatia.server.content.scan.entity.Protocol
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.entry.PrivilegeConfig
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.decisionmanager.ServiceDecisionManager
import java.util.Locale
import org.json.JSONArray

class ValueLogSupplier(private val value: Any?, private val type: Int) :
    () -> Any? {
    /**
     * Each branch casts value to the type it expects, and a mismatch throws. Only branches 1, 3
     * and 6 accept a null value.
     */
    override fun invoke() = when (type) {
        0 -> "onCardDestroy: cardInfo = ${value as CardCacheKey}"
        1 -> "distinctByCustom select:${value}"
        2 -> "queryCardConfigs result: ${value as CardConfig}"
        // For a null Locale this returns "zh"; for Locale.ENGLISH it returns "en".
        3 -> (value as Locale?)?.language ?: "zh"
        4 -> {
            val po = (value as RawCardConfigPO)
            "filterRawConfigs isCardMaintain replaced:${po.type} of ${po.priority}"
        }

        // Unlike the other branches, this one has side effects. It hands the update result to the
        // running service if one exists and logs an error otherwise, then posts an unbind message
        // in either case.
        5 -> {
            (value as UpdateResultEntity).apply {
                RunningServiceHelper.getInstance().runningService?.asyncAllCardUpdateData(this)
                    ?: LogUtils2.errorPrefixed("StaticSdkCallbackImpl", "getIRunningService is null")
            }
            RunningServiceHelper.getInstance().postUnbindMsg()
            Unit
        }

        6 -> "checkCloudUpdate version:${(value as PrivilegeConfig?)?.version}"
        7 -> {
            "localApkSet ${value as Set<*>}"
        }

        8 -> Protocol.describeExtras(value as Protocol)
        9 -> {
            "parseAndUpdate, upk in db is newer than recording upk. id ${(value as RepoInfo).serviceId}"
        }

        10 -> "interceptEventCode before data:${value as JSONArray}"
        11 -> {
            "sendIntentList, allIntentsFoundSuccess:${(value as ServiceDecisionManager).allIntentsFoundService}"
        }

        else -> {
            // The smart cast lets the GarsatiaIntent fields below be read without further casts.
            value as GarsatiaIntent
            "[dealWithServiceClick] sceneId:${value.sceneId}serviceId:${value.serviceId}" +
                    "  serviceInstanceId:${value.serviceInstanceId} updateTime:${value.updateTime}" +
                    "intent.clickCount:${value.clickCount}"
        }

    }
}
