package com.oplus.ums.common.track

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.f_2
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import com.oplus.nearx.track.internal.utils.Logger
import com.oplus.nearx.track.internal.utils.TrackTypeHelper
import com.oplus.nearx.track.internal.utils.l_2
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.BundleUtils
import org.json.JSONObject

class UmsTrackProvider : ContentProvider() {

    companion object {
        private const val TAG = "UmsTrackProvider"
    }

    /**
     * The track-type setup runs before TrackApi is configured and before the base info is attached
     * to context 0.
     */
    override fun onCreate(): Boolean {
        val context = UmsEnv.getApplicationContext() as Application
        // enables track type 6 once the SDK has been initialised
        if (!GlobalConfigHelper.a) {
            Logger.b(
                l_2.a, "Track.TrackApi",
                "SDK has not init, Make sure you have called the TrackApi.staticInit method!", 12
            )
        } else {
            Logger.b(l_2.a, "TrackTypeHelper", "setTrackTypeEnable trackType[6], enable[true]", 12)
            // Type 6 is only merged when it does not exceed TrackTypeHelper.c_4; otherwise it is
            // logged as invalid and the stored types stay as they were.
            if (6 <= TrackTypeHelper.c_4) {
                val userSpTrackTypes = TrackTypeHelper.a_2.d()
                Logger.b(l_2.a, "TrackTypeHelper", "setTrackTypeEnable userSpTrackTypes[$userSpTrackTypes]", 12)
                // Bitwise OR keeps every type the user already enabled; for example, stored 1
                // becomes 1 or 6 = 7.
                val trackTypesUserDecimal = userSpTrackTypes or 6
                SharePreferenceHelper.b().e(trackTypesUserDecimal, "TRACK_TYPES_USER_DECIMAL")
                TrackTypeHelper.g = 6 or TrackTypeHelper.a_2.c()
                SharePreferenceHelper.b().e(TrackTypeHelper.a_2.c(), "TRACK_TYPES_USER_HAS_INIT")
                Logger.b(l_2.a, "TrackTypeHelper", "userInitDecimal : " + TrackTypeHelper.a_2.c(), 12)
                Logger.b(
                    l_2.a, "TrackTypeHelper",
                    "setTrackTypeEnable trackTypesUserDecimal[$trackTypesUserDecimal]", 12
                )
            } else {
                Logger.b(l_2.a, "TrackTypeHelper", "setTrackTypeEnable types[6] is invalid", 12)
            }
        }

        // Configuration runs even when the SDK has not been initialised; only the type-6 step
        // above is skipped.
        val configBuilder = TrackApi.c_2.a_2(f_2.b())
        configBuilder.c = false
        configBuilder.e = true
        TrackApi.Companion.a(context, TrackApi.c_2(configBuilder))

        val baseInfo = TrackApi.b_2(TrackApi.b_2.a_2("APP_ID_PLACEHOLDER", "APP_KEY_PLACEHOLDER"))
        ContextManager.a.a(0L).f(baseInfo)

        return true
    }

    /**
     * Only the "track" method is handled; other names fall straight through to the default
     * implementation.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        LogUtils2.info(TAG, "call method: $method, extras: ${BundleUtils.bundleToJson(extras ?: Bundle())} ")
        if ("track" == method) {
            // Missing extras become empty strings, so an absent "log" makes JSONObject throw; that
            // error is logged and the call still returns normally.
            kotlin.runCatching {
                ContextManager.a.a(0L)
                    .h(
                        extras?.getString("log_tag") ?: "",
                        extras?.getString("event_id") ?: "",
                        JSONObject(extras?.getString("log") ?: "")
                    )
            }.exceptionOrNull()?.let {
                LogUtils2.error(TAG, "call error: $it")
            }
        }
        // The return value does not depend on whether tracking succeeded, so callers cannot detect
        // a failed upload.
        return super.call(method, arg, extras)

    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }
}
