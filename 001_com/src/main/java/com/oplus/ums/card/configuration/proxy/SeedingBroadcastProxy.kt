/*
 * Receives the seedling card update broadcast and, if it passes three checks, emits true on a
 * shared subject so that subscribers can react to a local card configuration change. The checks
 * are the FeatureOption.isFeatureFlagK flag, a non-null context with the exact update action, and
 * the host user agreement. Each failed check logs and returns without emitting.
 */
package com.oplus.ums.card.configuration.proxy

import android.content.Context
import android.content.Intent
import com.oplus.pantanal.ums.card.configuration.receiver.IReceiverProxy
import com.oplus.ums.card.common.VersionUtils2
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.variable.FeatureOption
import com.oplus.ums.card.middle.env.EnvConfigManager
import io.reactivex.subjects.PublishSubject
import org.koin.core.component.KoinComponent

/**
 * 小组件广播代理
 *
 */
class SeedingBroadcastProxy : IReceiverProxy, KoinComponent {
    companion object {
        private const val TAG = "SeedingBroadcastProxy"

        @JvmField
        val cardUpdateSubject = PublishSubject.create<Boolean>()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        CardLogger.logInfo(TAG, "onReceive:${intent?.action}", false)

        // This check runs first, so while the flag is set no intent of any kind emits an update.
        if (FeatureOption.isFeatureFlagK) {
            CardLogger.logWarn(TAG, "seedling card disabled, return")
            return
        }

        if (context == null || intent?.action != "oplus.intent.action.SEEDLING_CARD_UPDATE") {
            CardLogger.logDebug(TAG, "context is null or action not right ${intent?.action}")
            return
        }

        // 用户协议检查通过后才通知本地卡片配置变更
        val pass = VersionUtils2.isOplusOs30OrLater() || EnvConfigManager.userProtocolAgreed
        if (!pass) {
            CardLogger.logWarn(TAG, "Host user agreement check not pass.")
            return
        }
        CardLogger.logDebug(TAG, "onLocalCardConfigChange")
        cardUpdateSubject.onNext(true)
    }
}
