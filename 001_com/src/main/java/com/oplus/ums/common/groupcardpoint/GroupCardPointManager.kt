/*
 * Builds a single tracking event from the group card permission and switch states, and sends it to
 * the tracking service. The report runs on the main thread only when the handler receives
 * DELAY_MESSAGE. releaseBusiness undoes the setup by removing the state observers and dropping any
 * report still waiting in the queue. One instance is shared through getInstance.
 */
package com.oplus.ums.common.groupcardpoint

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.groupcardpoint.permission.GroupCardPointState
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.switches.CombineVersionHelper
import com.oplus.ums.common.track.TrackUtil
import com.oplus.ums.common.utils.ApplicationUtil
import com.garsatia.server.common.utils.SharedPrefsUtils

class GroupCardPointManager {
    var dateChangeReceiver : DateChangeReceiver? = null
    /**
     * Fetched once when the instance is built, and then shared by the report and by
     * releaseBusiness.
     */
    private val permissionState = GroupCardPointState.get()
    /**
     * Bound to the main looper, so reportGroupCardPoint runs on the main thread whichever thread
     * sends DELAY_MESSAGE.
     */
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            LogUtils2.debug(TAG_UPLOAD, "handleMessage, msg.what = $msg.what")
            when(msg.what) {
                DELAY_MESSAGE -> {
                    reportGroupCardPoint()
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Removes the state observers that the strategies registered and drops a pending report.
     */
    fun releaseBusiness() {
        val state = permissionState
        // Each of these nine state entries is detached using the same context held by the state.
        listOf(
            state.assistantGuider, state.groupCardUsed, state.privacy, state.permissionGuide, state.breenoSwitch,
            state.metisEnhance, state.deepThinkerEnhance, state.componentPosition, state.sceneServiceEnhance
        ).forEach { it.removeObserver(state.context) }
        // Without this, a report that is already queued would still be sent after release.
        handler.removeMessages(DELAY_MESSAGE)
    }

    private fun reportGroupCardPoint() {
        LogUtils2.debug(TAG_UPLOAD, "reportGroupCardPoint start")
        val state = permissionState
        val book = state.groupCardUsed.isAllowed()
        val privacyPermission = state.permissionGuide
        val privacyAllowed = privacyPermission.isAllowed()
        val firstBoot = state.assistantGuider
        val firstBootAllowed = firstBoot.isAllowed()
        val breenoPrivacyPermission = state.privacy
        val breenoPrivacyAllowed = breenoPrivacyPermission.isAllowed()
        val metis = state.metisEnhance
        val metisAllowed = metis.isAllowed()
        val breeno = state.breenoSwitch
        val breenoAllowed = breeno.isAllowed()
        val deepThinker = state.deepThinkerEnhance
        val deepThinkerAllowed = deepThinker.isAllowed()
        val sceneServiceAllowed = state.sceneServiceEnhance.isAllowed()
        // Reads the component position from the "GroupCardPointSharedPreferences" store under the
        // componentPosition key, and falls back to -1 when no value is stored.
        val componentPos = (SharedPrefsUtils.getValue(
            UmsEnv.applicationContext,
            state.componentPosition.key.toString(),
            -1,
            "GroupCardPointSharedPreferences"
        ) as Int?) ?: -1
        // On the combined version the privacy field is always "3" and the guide state is ignored;
        // otherwise it is "1" or "0".
        val privacyState = if (CombineVersionHelper.isCombineVersion()) "3" else privacyAllowed.toStateString()
        // Recommended only if the guider, breeno privacy, breeno switch, metis and deepthinker
        // states are all allowed, and the version is combined or the privacy guide is allowed. For
        // example, with everything allowed except the privacy guide on a non-combined version, the
        // value is 0.
        val isRecommendCard = if (firstBoot.isAllowed() && breenoPrivacyPermission.isAllowed() &&
            breeno.isAllowed() && metis.isAllowed()
        ) {
            deepThinker.isAllowed() && (CombineVersionHelper.isCombineVersion() || privacyPermission.isAllowed())
        } else {
            false
        }
        // Every value is a string. Most flags use "1" or "0", but "book" uses Boolean.toString and
        // so gives "true" or "false". The card version is launcher metadata, with -1 as the
        // default.
        val map = mapOf(
            "book" to book.toString(),
            "component_pos" to componentPos.toString(),
            "is_recommend_card" to (if (isRecommendCard) 1 else 0).toString(),
            "privacy_permissions_authority" to privacyState,
            "first_boot_authority" to firstBootAllowed.toStateString(),
            "metis_authority" to metisAllowed.toStateString(),
            "breeno_authority" to breenoAllowed.toStateString(),
            "deepthinker_authority" to deepThinkerAllowed.toStateString(),
            "sceneservice_authority" to sceneServiceAllowed.toStateString(),
            "breeno_privacy_permissions_authority" to breenoPrivacyAllowed.toStateString(),
            "garsatia_card_version" to ApplicationUtil.getMetaData(
                UmsEnv.applicationContext, -1, "com.android.launcher", "GARSATIA_CARD_VERSION"
            ).toString()
        )
        LogUtils2.debug(TAG_UPLOAD, "reportGroupCardPoint, track data = $map")
        // The same map is both recorded as an event and passed to the upload call.
        TrackUtil.trackEvent(UmsEnv.applicationContext, "group_card_subscription_permission_state", map)
        TrackUtil.uploadTrackData("event_tag", "group_card_subscription_permission_state", map)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: GroupCardPointManager? = null
        /**
         * Double-checked locking on a volatile field means only the first caller creates the
         * instance.
         */
        fun getInstance(): GroupCardPointManager =
            instance ?: synchronized(this) {
                instance ?: GroupCardPointManager().also { instance = it }
            }

        const val DELAY_MESSAGE = 5689
        private const val TAG_UPLOAD = "GroupCardPointManager"
        /**
         * Turns a flag into the "1" or "0" form used in the track map.
         */
        fun Boolean.toStateString() = if (this) "1" else "0"
    }
}
