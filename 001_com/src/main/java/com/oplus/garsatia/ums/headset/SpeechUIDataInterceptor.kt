/*
 * Decides whether a seedling card's incoming UI data should be spoken and, if so, queues its voice
 * text on the SpeakController instance. The data must pass a chain of checks in order. These are:
 * speech support read from another package's metadata, non-null data with non-blank voiceContent,
 * shouldShowInEntrance, a create time within 15 seconds, no repeat of the last content for the
 * same service instance, and the source app not running. Data that passes is stored in
 * activeSessions and saved before the initialized check, so it is remembered even when nothing is
 * spoken. Every path returns true.
 */
package com.oplus.garsatia.ums.headset

import com.oplus.garsatia.ums.headset.speakController.SpeakController
import com.heytap.browser.tools.util.AppUtils
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.track.TrackUtil
import com.oplus.ums.common.utils.CommonUtils2
import garsatia.app.SeedlingCard
import garsatia.app.UIDataInterceptor
import garsatia.app.bean.GarsatiaUIData
import garsatia.decision.ServiceInfo

class SpeechUIDataInterceptor(
    private val headsetService: HeadsetService,
    private val seedlingCard: SeedlingCard,
    private val serviceInfo: ServiceInfo
) : UIDataInterceptor {
    override fun onReceiveUIData(garsatiaUiData: GarsatiaUIData): Boolean {
        val serviceId = seedlingCard.serviceId
        val timeStamp = serviceInfo.timeStamp
        val serviceInstanceId = serviceInfo.serviceInstanceId
        // The metadata flag is read only while speakAllowed is null and is then kept on
        // HeadsetService, so later calls from any card reuse the stored value.
        if (headsetService.speakAllowed == null) {
            headsetService.speakAllowed = CommonUtils2.getMetaDataBoolean(
                UmsEnv.applicationContext,
                "com.coloros.sceneservice",
                "isSupportUmsSpeak"
            )
        }
        val isSupportUmsSpeak = headsetService.speakAllowed as Boolean
        if (!isSupportUmsSpeak) {
            LogUtils2.w(
                "HeadsetService",
                "onReceiveUIData return, isSupportUmsSpeak is false! serviceId=$serviceId, serviceInstanceId=$serviceInstanceId"
            )
            return true
        }
        // A missing subdomain becomes an empty string and is still passed to addSpeakTask.
        var subdomain = headsetService.getSubdomainInCache(serviceId).orEmpty()
        val seedlingUIData = garsatiaUiData.seedlingUIData
        LogUtils2.i(
            "HeadsetService",
            "onReceiveUIData " +
                "serviceId = $serviceId, " +
                "serviceInstanceId = $serviceInstanceId, " +
                "timeStamp = $timeStamp, " +
                "subdomain = $subdomain, " +
                "seedlingUIData:$seedlingUIData"
        )

        if (seedlingUIData == null) {
            LogUtils2.w("HeadsetService", "onReceiveUIData return, seedlingUIData is null!")
            return true
        }
        var content = seedlingUIData.voiceContent
        if (content.isNullOrBlank()) {
            LogUtils2.w("HeadsetService", "onReceiveUIData return, seedlingUIData.voiceContent isNullOrBlank!")
            return true
        }

        if (!seedlingUIData.shouldShowInEntrance) {
            LogUtils2.w("HeadsetService", "onReceiveUIData return, shouldShow is false!")
            return true
        }

        // A missing or non-Long dataCreateTime becomes 0, which makes the interval the whole
        // current epoch time, so such data fails the 15s check. Because of abs, a create time up
        // to 15s in the future also passes; for example, now+10000 gives 10000.
        val dataCreateTime =
            seedlingUIData.extensibleActionMap?.get("dataCreateTime") as? Long
                ?: 0L
        val intervalTime = kotlin.math.abs(System.currentTimeMillis() - dataCreateTime)

        // Data created more than 15s ago is not spoken
        if (intervalTime > 15000L) {
            LogUtils2.w("HeadsetService", "onReceiveUIData return, intervalTime = $intervalTime ms greater than 15s!")
            return true
        }

        seedlingUIData.voiceContent?.let { voiceContent ->
            val serviceAndInstanceId = generateServiceAndInstanceId(
                serviceId,
                serviceInstanceId
            )

            // activeSessions maps the key to last content, its create time and the service
            // timeStamp. With no entry, contentCache is null and never equals the non-null text.
            // Data counts as a repeat only when both timeStamp and content match, so the same text
            // under a new timeStamp is spoken again.
            val contentCache = headsetService.activeSessions[serviceAndInstanceId]?.first
            val dataCreateTimeCache = headsetService.activeSessions[serviceAndInstanceId]?.second
            val timeStampCache = headsetService.activeSessions[serviceAndInstanceId]?.third ?: 0L
            if (timeStampCache == timeStamp && contentCache == voiceContent) {
                LogUtils2.w(
                    "HeadsetService",
                    "onReceiveUIData return, timeStampCache=$timeStampCache is equal to timeStamp=$timeStamp, contentCache and content is the same!"
                )
                return true
            }
            val dataSourcePkgName = seedlingUIData.dataSourcePkgName.orEmpty()
            // Speech is skipped while the source app is running; an empty package name skips this
            // check.
            if (dataSourcePkgName.isNotEmpty() && AppUtils.isAppRunning(UmsEnv.applicationContext, dataSourcePkgName)) {
                LogUtils2.w(
                    "HeadsetService",
                    "onReceiveUIData return, dataSourcePkgName=${seedlingUIData.dataSourcePkgName} is on top!"
                )
                return true
            }

            // The session is stored before the initialized check, so text dropped because the
            // speaker is not initialized still counts as spoken for the next identical data.
            headsetService.activeSessions[serviceAndInstanceId] =
                Triple(voiceContent, dataCreateTime, timeStamp)

            saveSpeechMapCache(headsetService.activeSessions)

            if (!headsetService.initialized) {
                LogUtils2.i(
                    "HeadsetService",
                    "speakContent, isSpeakControllerInitSuccessful is ${headsetService.initialized}, return "
                )
                return true
            }

            TrackUtil.uploadUbiquitousEvent(
                UmsEnv.applicationContext,
                "headset_service_speak", mapOf("serviceId" to serviceId)
            )
            // Only the text length goes to the info log; the full text goes only to the sensitive
            // log.
            val logContent = voiceContent.length

            LogUtils2.i(
                "HeadsetService",
                "speakContent, playVoice subdomain = $subdomain,serviceId = $serviceId,voiceContent = $logContent"
            )

            LogUtils2.sensitive("HeadsetService", "speakContent, playVoice voiceContent = $voiceContent")
            val speakController = SpeakController.getInstance(headsetService)
            // addSpeakTask runs while holding the controller's monitor, which serialises it with
            // any other code that synchronizes on the same instance.
            synchronized(speakController) {
                speakController.addSpeakTask(subdomain, serviceId, voiceContent)
            }
        }

        return true
    }
}
