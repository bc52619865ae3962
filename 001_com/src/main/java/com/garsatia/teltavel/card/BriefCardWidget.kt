/*
 * Serves a brief card to a host app. On create it returns greeting JSON. On each update it works
 * out a source code from the host and extras, rebuilds the JSON and pushes it only if it changed.
 * Greeting data comes from GreetingHelper through a blocking call. An exposure event is uploaded
 * on the first update and whenever new content is pushed. The fields carry the last pushed JSON,
 * the current source and the greeting type between calls.
 */
package com.garsatia.teltavel.card

import android.content.Context
import android.os.Bundle
import teltavel.display.LocaleUtils.isSimplifiedChinese
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.teltavel.datamanager.greeting.GreetingHelper
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.pantasdk.GarsatiaSdkManager
import kotlinx.coroutines.runBlocking
import app.log.AppLogger
import org.brivirel.litecard.CardWidget
import org.json.JSONObject

class BriefCardWidget(context: Context) : CardWidget(context) {

    companion object {
        private const val TAG = "BriefCardWidget"
        private const val SCENE_SEADLING = "seadling"
        private const val KEY_SCENE = "scene"
        private const val KEY_EXTRA = "extra"
        private const val SOURCE_INVALID = "-1"
        private const val SOURCE_SUGGESTIONS = "0"
        private const val SOURCE_ASSISTANTSCREEN = "2"
        private const val SOURCE_LAUNCHER = "3"
        private const val PARAM_MESSAGE_SUCCESS = "success"
    }

    /**
     * Last JSON returned or pushed; onCardUpdate compares fresh data with it to skip pushes that
     * would not change anything.
     */
    private var cardInfoCache = ""
    private var source = SOURCE_INVALID
    private var greetingType = ""
    /**
     * Cleared by the first onCardUpdate, so that call always uploads exposure even if the content
     * is unchanged.
     */
    private var isFirstUpdateData = true

    /**
     * source comes from the field, not a parameter, so callers must set it before building data.
     */
    private fun createData(title: String, message: String, icon: String, greetingType: String): String {
        val cardGreeting = JSONObject()
        cardGreeting.put("title", title)
        cardGreeting.put("subtitle", message)
        cardGreeting.put("weather", icon)
        cardGreeting.put("greetingType", greetingType)
        cardGreeting.put("source", source)
        AppLogger.i(TAG, "createData cardGreeting = $cardGreeting")
        return cardGreeting.toString()
    }

    /**
     * runBlocking holds the calling thread until the greeting loads. Any failure is logged and
     * leaves an empty string, which onCardUpdate treats as no data. A null greeting type becomes
     * empty in both the field and the JSON.
     */
    private fun getData(): String {
        var cardData = ""
        val subTitle = "已为你准备好\n今日简报"
        runBlocking {
            try {
                val cardGreeting: GreetingEntity = GreetingHelper.getCardGreeting(null)
                this@BriefCardWidget.greetingType = cardGreeting.type ?: ""
                cardData = createData(cardGreeting.content.text, subTitle, cardGreeting.icon, cardGreeting.type ?: "")
            } catch (e: Throwable) {
                AppLogger.e(TAG, "getData error: $e")
            }
        }
        AppLogger.i(TAG, "getData cardGreeting: $cardData")
        return cardData
    }

    /**
     * Examples: extra {"scene":"seadling"} gives "0" for any host; extra {} with host
     * com.android.launcher gives "3"; a missing or empty extra, or malformed JSON, gives "-1" even
     * for a known host.
     */
    private fun getSource(packageName: String, params: Bundle): String {
        var source = SOURCE_INVALID
        try {
            val extras = params.getString(KEY_EXTRA) ?: ""
            if (extras.isNotEmpty()) {
                val jsonObject = JSONObject(extras)
                source = if (jsonObject.optString(KEY_SCENE) == SCENE_SEADLING) {
                    SOURCE_SUGGESTIONS
                } else if ("com.coloros.assistantscreen" == packageName) {
                    SOURCE_ASSISTANTSCREEN
                } else if ("com.android.launcher" == packageName) {
                    SOURCE_LAUNCHER
                } else SOURCE_INVALID
            }
        } catch (e: Throwable) {
            AppLogger.e(TAG, "getSource error: $e")
        }
        return source
    }

    private fun uploadExposureTrack(packageName: String, greetingType: String) {
        val applicationContext = UmsEnv.applicationContext
        TrackUtil.uploadUbiquitousEvent(
            applicationContext, "brief_entry_card_show", mapOf(
                "entrance_package" to packageName,
                "greeting_type" to greetingType,
                "timestamp" to System.currentTimeMillis().toString()
            )
        )
    }

    /**
     * Data and code 0 are returned only under a Simplified Chinese locale, after the SDK is
     * initialized. Otherwise code -2 is returned with no data, and the cache stays empty.
     */
    override fun onCardCreate(cardCreateParams: Bundle): Bundle {
        AppLogger.i(TAG, "onCreateCard $cardCreateParams")
        val cardInfo = super.onCardCreate(cardCreateParams)
        if (isSimplifiedChinese()) {
            val instance = GarsatiaSdkManager.instanceProvider.provide(context)
            GarsatiaSdkManager.initialize(instance)
            cardInfoCache = getData()
            cardInfo.putString("data", cardInfoCache)
            cardInfo.putInt("code", 0)
        } else {
            cardInfo.putInt("code", -2)
            AppLogger.e(TAG, "onCreateCard CODE_PARAM_ERROR: -2")
        }

        return cardInfo
    }

    override fun onCardDestroy() {
        AppLogger.i(TAG, "onDestroyCard")
    }

    override fun onCardEvent(event: Bundle): Bundle {
        AppLogger.i(TAG, "onCardEvent $event")

        // Events are only logged; every event gets the same success reply.
        val bundle = Bundle()
        bundle.putInt("code", 0)
        bundle.putString("message", PARAM_MESSAGE_SUCCESS)
        return bundle
    }

    override fun onCardUpdate(msgParams: Bundle): Bundle {
        AppLogger.i(TAG, "onCardUpdate $msgParams")
        val bundle = Bundle()
        bundle.putInt("code", 0)
        bundle.putString("message", PARAM_MESSAGE_SUCCESS)
        val cardInfoWrapper = JSONObject()
        // The reply always carries an empty JSON object; new content reaches the host through
        // updateCard below.
        bundle.putString("data", cardInfoWrapper.toString())

        val packageName: String = msgParams.getString("host") ?: ""
        // Must run before getData, because createData writes this source into the JSON.
        source = getSource(packageName, msgParams)
        var exposureUploaded = false
        if (isFirstUpdateData) {
            isFirstUpdateData = false
            // greetingType here comes from the previous getData call, since the fresh one runs
            // only below.
            uploadExposureTrack(packageName, greetingType)
            exposureUploaded = true
        }

        val cardInfo = getData()
        // The card is pushed, and exposure sent unless already sent above, only when the freshly
        // built non-empty JSON differs from the cached one. A changed source alone counts as a change, since source is written into
        // the JSON.
        if (cardInfo.isNotEmpty() && cardInfo != cardInfoCache) {
            AppLogger.i(TAG, "onCardUpdate cardInfo is changed")
            cardInfoCache = cardInfo
            // An empty cardInfo is skipped above, since it would throw in the JSONObject
            // constructor here; an empty string is not valid JSON.
            super.updateCard(JSONObject(cardInfoCache), true)
            if (!exposureUploaded) {
                uploadExposureTrack(packageName, greetingType)
            }
        }
        return bundle
    }

}
