/*
 * Checks, through the operation widget provider's authority, that a launcher's listing of a
 * package's installed widgets keeps only those whose receiver the package still declares. It also
 * checks that binding a widget id to one of them is refused for id 0 and stored for id 7. The test
 * fills the shadowed widget and package managers first, then calls get_installed_widgets and
 * bind_widget in that order.
 */
package com.oplus.garsatia.ums.card.configuration.provider

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Process
import com.oplus.ums.stopProgram
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Started as the program starts (UmsApplication from the manifest): a launcher asks the operation widget provider,
 * through its authority, for a package's installed widgets (only those whose receiver the package still declares)
 * and to bind a widget id to one of them.
 */
@RunWith(RobolectricTestRunner::class)
class OperationWidgetCardConfigProviderTest {
    @After
    fun tearDown() = stopProgram()

    @Test
    fun aLauncherListsAPackagesWidgetsAndBindsOneThroughTheAuthority() {
        val app = RuntimeEnvironment.getApplication()
        val uri = Uri.parse("content://com.oplus.garsatia.ums.configuration.widget.AppWidgetConfigProvider")
        val declared = AppWidgetProviderInfo().apply { provider = ComponentName("a.pkg", "a.pkg.BriefWidget") }
        // OldWidget is installed for the profile but gets no receiver, so the listing is expected
        // to leave it out.
        val stale = AppWidgetProviderInfo().apply { provider = ComponentName("a.pkg", "a.pkg.OldWidget") }
        val manager = AppWidgetManager.getInstance(app)
        val widgets = shadowOf(manager)
        listOf(declared, stale).forEach { widgets.addInstalledProvidersForProfile(Process.myUserHandle(), it) }
        widgets.addInstalledProvider(declared)
        // Only BriefWidget gets a receiver with the widget update filter, which is what sets it
        // apart from OldWidget in the result.
        shadowOf(app.packageManager).addReceiverIfNotPresent(declared.provider)
        shadowOf(app.packageManager).addIntentFilterForReceiver(declared.provider, IntentFilter(AppWidgetManager.ACTION_APPWIDGET_UPDATE))

        val installed = app.contentResolver.call(uri, "get_installed_widgets", null, Bundle().apply {
            putString("pkgName", "a.pkg"); putParcelable("user", Process.myUserHandle())
        })!!
        assertEquals(listOf(declared.provider),
            installed.getParcelableArray("result")!!.map { (it as AppWidgetProviderInfo).provider })

        // Lets the shadowed manager accept binds, and is set before either bind call.
        widgets.setAllowedToBindAppWidgets(true)
        fun bind(id: Int) = app.contentResolver.call(uri, "bind_widget", null, Bundle().apply {
            putInt("appWidgetId", id); putParcelable("widgetProviderInfo", declared)
        })!!.getBoolean("result")
        // Id 0 is expected to be refused and id 7 bound, after which the manager reports the
        // declared provider for id 7.
        assertFalse(bind(0))
        assertTrue(bind(7))
        assertEquals(declared.provider, manager.getAppWidgetInfo(7).provider)
    }
}
