/*
 * Handles the result of a multi-permission request for TeltaVelFragment. It tracks whether
 * location, calendar and installed-apps access were granted. If every request was granted, it
 * loads the header; otherwise it shows a non-cancelable dialog naming the denied groups. The same
 * captured value is invoked as a function on the Rx consumer path, so the interface used decides
 * what it must have been built with.
 */
package app.card2

import android.util.Log
import android.Manifest
import app.log.AppLogger as LogSink
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.teltavel.main.TeltaVelAction
import com.garsatia.teltavel.main.TeltaVelFragment
import com.garsatia.teltavel.main.AppSettingsClickListener
import com.garsatia.teltavel.main.DialogDismissListener
import com.garsatia.teltavel.main.FinishActivityClickListener
import androidx.activity.result.ActivityResultCallback as ResultCallback
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import androidx.media3.common.util.ListenerSet as ListenerRegistry
import androidx.media3.exoplayer.analytics.AnalyticsListener as PlaybackListener
import io.reactivex.functions.Consumer as ValueConsumer

// Holds one captured value; each implemented callback reads it as its own type.
class PermissionResultHandler(val owner: Any) : ListenerRegistry.Event<Any>,
    ValueConsumer<Any>, ResultCallback<Map<String, Boolean>> {

    /**
     * This only works when the handler was built with a one-argument function; the value is passed
     * through unchanged.
     */
    override fun accept(value: Any) {
        (owner as Function1<Any, Unit>).invoke(value)
    }

    override fun invoke(listener: Any) {
        listener as PlaybackListener
    }

    override fun onActivityResult(result: Map<String, Boolean>) {
        val fragment = owner as TeltaVelFragment
        @Suppress("UNCHECKED_CAST")
        val resultMap = result as Map<String, Boolean>
        // An empty result sends no tracking event and changes nothing.
        if (resultMap.isEmpty()) {
            return
        }
        // Each group starts at "1", so a group absent from the result is reported as granted; only
        // a false entry turns it to "0".
        val map = LinkedHashMap<String, String>()
        map["location"] = "1"
        map["calendar"] = "1"
        map["installed_apps"] = "1"
        for (entry in resultMap) {
            if (entry.key == Manifest.permission.ACCESS_FINE_LOCATION
                || entry.key == Manifest.permission.ACCESS_COARSE_LOCATION) {
                // Fine and coarse location write the same key, so whichever of the two is iterated
                // last decides the reported value.
                map["location"] = if (entry.value) "1" else "0"
            }
            if (entry.key == Manifest.permission.READ_CALENDAR) {
                map["calendar"] = if (entry.value) "1" else "0"
            }
            if (entry.key == "com.android.permission.GET_INSTALLED_APPS") {
                map["installed_apps"] = if (entry.value) "1" else "0"
            }
        }
        // The timestamp is wall-clock milliseconds, taken after all three flags are set.
        map["timestamp"] = System.currentTimeMillis().toString()
        TrackUtil.trackEvent(
            UmsEnv.applicationContext,
            "brief_permission_guide_result",
            map
        )

        // This is true only if no entry is false; the empty case has already returned above.
        if (resultMap.values.all { value -> value }) {
            fragment.viewModel.submitIntent(TeltaVelAction.LoadHeaderAction)
        } else {
            if (LogSink.filter.shouldPrint(Log.INFO, "TeltaVelFragment", "")) {
                LogSink.info("TeltaVelFragment", "request permission not all granted", false, "", false, 1, false, null)
            }
            // Keeps only the denied permissions; their names, not their values, drive the dialog
            // choice below.
            val redPermissions = LinkedHashMap<String, Boolean>()
            for (entry in resultMap) {
                if (!entry.value) {
                    redPermissions[entry.key] = entry.value
                }
            }
            val permissions = redPermissions.keys
            if (LogSink.filter.shouldPrint(Log.DEBUG, "TeltaVelFragment", "")) {
                LogSink.debug("TeltaVelFragment", "showPermissionGuideDialog permissions:$permissions", false, "", false,
                    1, false, null)
            }
            if (permissions.isEmpty()) {
                return
            }
            val locationPermissions = setOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            // Either location permission being denied counts as needing location.
            val needLocation = locationPermissions.any { permissions.contains(it) }
            val needCalendar = permissions.contains(Manifest.permission.READ_CALENDAR)
            val needApps = permissions.contains("com.android.permission.GET_INSTALLED_APPS")
            // Title and message resources for the missing permissions.
            val (titleRes, contentRes) = if (needLocation && needCalendar && needApps) {
                // All three missing groups, or any two, share the combined title. For example,
                // calendar and apps denied with location granted picks the calendar-and-apps
                // message.
                Pair(R.string.permission_title_all, R.string.permission_content_location_and_calendar_and_apps)
            } else if (needLocation && needCalendar) {
                Pair(R.string.permission_title_all, R.string.permission_content_location_and_calendar)
            } else if (needCalendar && needApps) {
                Pair(R.string.permission_title_all, R.string.permission_content_calendar_and_apps)
            } else if (needLocation && needApps) {
                Pair(R.string.permission_title_all, R.string.permission_content_location_and_apps)
            } else if (needCalendar) {
                Pair(R.string.permission_title_calendar, R.string.permission_content_calendar)
            } else if (needApps) {
                Pair(R.string.permission_title_apps, R.string.permission_content_apps)
            } else {
                // This branch is reached when only location is missing. It is also reached when
                // the denied permissions include none of the three tracked ones, since the empty
                // check above lets any denied permission through.
                Pair(R.string.permission_title_location, R.string.permission_content_location)
            }
            // A fragment that is no longer attached has no context, so the dialog is skipped and
            // permissionRequested stays unchanged.
            val context = fragment.context ?: return
            val builder = AlertDialogBuilder(context)
            builder.setTitle(titleRes)
            builder.setMessage(contentRes)
            // The dialog is not cancelable, so it closes only through its buttons. Cancel goes to
            // FinishActivityClickListener, settings goes to AppSettingsClickListener with the
            // fragment and context, and dismissal goes to DialogDismissListener.
            builder.setCancelable(false)
                .setNegativeButton(
                    fragment.getString(R.string.btn_permission_cancel),
                    FinishActivityClickListener(fragment)
                )
                .setPositiveButton(R.string.btn_permission_setting, AppSettingsClickListener(fragment, context))
                .setOnDismissListener(DialogDismissListener(fragment))
                .show()
            // This is set only after show(), so it stays unchanged when the fragment had no
            // context.
            fragment.permissionRequested = true
        }
    }
}
