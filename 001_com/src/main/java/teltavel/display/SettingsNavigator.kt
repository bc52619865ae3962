package teltavel.display

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.log.AppLogger
import com.garsatia.teltavel.main.AIBriefSettingActivity

/** Opens the brief's settings pages, and the pages of other apps that a brief's link names. */
object SettingsNavigator {
    /** The brief's settings screen, told which page [source] opened it. */
    fun openSettings(context: Context, source: String) {
        context.startActivity(
            Intent(context, AIBriefSettingActivity::class.java).putExtra("extra_entry_source", source)
        )
    }

    /** The brief's settings screen, from the brief page. */
    fun openAiSettings(context: Context) = openSettings(context, "brief_page")

    /** The brief's settings screen, from the car-connection link: the brief's traffic switch is there. */
    fun openCarAuth(context: Context) = openSettings(context, "ocar_auth")

    /** The account's user info page. */
    fun openUserProfile(context: Context) = view(context, "account://accounts.example/acUserinfo")

    /** The weather app's settings. */
    fun openWeatherSettings(context: Context) =
        start(context, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.coloros.weather2")))

    /** The health app in the app market. */
    fun openHealthMarket(context: Context) = view(context, "market://details?id=com.heytap.health&goback=2")

    /** The health app's authorisation page. */
    fun openHealthAuth(context: Context) = view(context, "healthap://app/path?extra_launch_type=14&visit_from=19&enter=false")

    /** The usage access settings, which the usage brief needs. */
    fun openUsageTimeAuth(context: Context) = start(context, Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))

    private fun view(context: Context, uri: String) = start(context, Intent(Intent.ACTION_VIEW, Uri.parse(uri)))

    private fun start(context: Context, intent: Intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            AppLogger.w("SettingsNavigator", "no page for ${intent.data ?: intent.action}")
        }
    }
}
