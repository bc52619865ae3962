/*
 * ContentProvider whose only working entry point is call with method "track", which forwards an
 * event to the tracking SDK's context 0. onCreate initialises TrackApi in release mode, ORs track
 * types into the SDK's stored user types when the SDK reports it is initialised, and then
 * initialises context 0. call expects the "log_tag", "event_id" and "log" extras that
 * TrackUploadTask sets. The query, insert, update, delete and getType methods expose no data.
 */
package com.oplus.ums.common.track

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.common.content.TrackEnv
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.TrackTypeHelper
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.BundleUtils
import org.json.JSONObject

class UmsTrackProvider : ContentProvider() {

    companion object {
        private const val TAG = "UmsTrackProvider"
    }

    /**
     * The track-type setup runs after TrackApi is configured and before the base info is attached
     * to context 0.
     */
    override fun onCreate(): Boolean {
        val context = UmsEnv.getApplicationContext() as Application
        // This must run before the hasInit check below, which reads the state that this
        // initialisation sets.
        TrackApi.staticInit(context, TrackEnv.RELEASE)
        // enables track type 6 once the SDK has been initialised
        if (!GlobalConfigHelper.hasInit) {
            // When the SDK is not initialised, only a log line is written and the type setup is
            // skipped, but context 0 is still initialised below.
            LogHelper.logger.d(
                "TrackApi",
                "SDK has not init, Make sure you have called the TrackApi.staticInit method!"
            )
        } else {
            LogHelper.logger.d("TrackTypeHelper", "setTrackTypeEnable trackType[6], enable[true]")
            // Type 6 is only merged when it does not exceed the SDK's types (1, 2 and 4); otherwise
            // it is logged as invalid and the stored types stay as they were.
            if (6 <= (1 or 2 or 4)) {
                val preference = SharePreferenceHelper.getDefaultPreference()
                val userSpTrackTypes = preference.getInt("TRACK_TYPES_USER_DECIMAL")
                LogHelper.logger.d("TrackTypeHelper", "setTrackTypeEnable userSpTrackTypes[$userSpTrackTypes]")
                // The bits are ORed into the stored value, so existing types are kept: stored 1
                // becomes 1 or 6 = 7, and stored 0 becomes 6.
                val trackTypesUserDecimal = userSpTrackTypes or 6
                preference.putInt(trackTypesUserDecimal, "TRACK_TYPES_USER_DECIMAL")
                TrackTypeHelper.checkTrackType()
                // putInt takes the value first and the key second; this records the binary type
                // value that checkTrackType produced.
                preference.putInt(TrackTypeHelper.getTrackTypeBinary(), "TRACK_TYPES_USER_HAS_INIT")
                LogHelper.logger.d("TrackTypeHelper", "userInitDecimal : " + TrackTypeHelper.getTrackTypeBinary())
                LogHelper.logger.d(
                    "TrackTypeHelper",
                    "setTrackTypeEnable trackTypesUserDecimal[$trackTypesUserDecimal]"
                )
            } else {
                LogHelper.logger.d("TrackTypeHelper", "setTrackTypeEnable types[6] is invalid")
            }
        }

        // Context 0 is the same id that call uses for track, so this initialisation must happen
        // before any "track" call arrives.
        ContextManager.get(0L).init("APP_ID_PLACEHOLDER", "APP_KEY_PLACEHOLDER")

        return true
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // The extras are logged in full at info level; a null Bundle is logged as an empty one.
        LogUtils2.info(TAG, "call method: $method, extras: ${BundleUtils.bundleToJson(extras ?: Bundle())} ")
        if ("track" == method) {
            // A missing extra becomes an empty string. For "log", JSONObject("") throws a
            // JSONException, so the event is not tracked and only the error is logged.
            kotlin.runCatching {
                ContextManager.get(0L)
                    .track(
                        extras?.getString("log_tag") ?: "",
                        extras?.getString("event_id") ?: "",
                        JSONObject(extras?.getString("log") ?: "")
                    )
            }.exceptionOrNull()?.let {
                LogUtils2.error(TAG, "call error: $it")
            }
        }
        // The base ContentProvider.call returns null, so callers get no result for any method,
        // including "track".
        return super.call(method, arg, extras)

    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // A null return means this provider serves no rows, and the other CRUD methods likewise
        // return null or 0.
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
