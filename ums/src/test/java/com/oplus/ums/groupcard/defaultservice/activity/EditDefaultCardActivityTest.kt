/*
 * Drives the default-card edit screen end to end under Robolectric. Before the activity is built,
 * the tests register a fake ROM-update provider serving LIST and the card-config provider, because
 * the screen loads its default services from them. Loading finishes asynchronously, so the tests
 * wait with idleUntil, which repeatedly sleeps and drains the main looper until a condition holds.
 * They then pick and save a card, press back, answer switch prompts, broadcast a ROM update and
 * send a home-key close, and assert on the view model, the started intents and the activity
 * result. stopProgram runs after every test.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.garsatia.server.decision.util.AnimChannelData
import com.oplus.pantanal.ums.R
import com.oplus.ums.CardConfigs
import com.oplus.ums.common.rus.RusClient
import com.oplus.ums.common.switches.SwitchStatusFull
import com.oplus.ums.content.DecisionServiceTest
import com.oplus.ums.stopProgram
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Started as the program starts (UmsApplication from the manifest); the launcher opens the default-card edit screen,
 * the user picks another card of the first default card and saves it.
 */
@RunWith(RobolectricTestRunner::class)
class EditDefaultCardActivityTest {

    /** The ROM update config: the default services, two default cards with two optional cards each. */
    class RomUpdate : ContentProvider() {
        /**
         * The cursor always has the version and xml columns, but it gets a row (version 2 and
         * LIST) only when the selection arguments hold exactly the default-services key. With null
         * arguments the row is skipped, and with more than one argument single() throws.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("version", "xml")).apply {
                if (a?.single() == "app_ums_group_card_default_services") addRow(arrayOf(2, LIST))
            }
        override fun onCreate() = true
        /**
         * The remaining operations return null or 0 and change nothing.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun tearDown() = stopProgram()

    /**
     * Checks done about every 20 ms and drains the main looper each round, for up to 5 s. It
     * returns without error on timeout, so the assertion that follows is what fails. For example,
     * a list that fills 300 ms after the screen opens is seen after about 15 rounds.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The ROM's default services and the card configs are served, then the screen opens; its panel's page is returned. */
    private fun openScreen(): EditDefaultCardFragment {
        // Both authorities are registered before the activity is built, because the screen starts
        // loading as soon as setup() runs.
        Robolectric.buildContentProvider(RomUpdate::class.java).create("com.oplus.romupdate.provider.db")
        Robolectric.buildContentProvider(CardConfigs::class.java).create("com.oplus.garsatia.ums.card.configuration.provider")
        val activity = Robolectric.buildActivity(EditDefaultCardActivity::class.java).setup().get()
        // The !! and single() make the test fail unless the sheet exists and holds exactly one
        // child fragment.
        return activity.bottomSheetFragment!!.childFragmentManager.fragments.single() as EditDefaultCardFragment
    }

    @Test
    fun anotherCardPickedAndSavedIsTheDefaultCardWhenTheScreenOpensAgain() {
        // The providers are registered by hand here rather than through openScreen, because the
        // test first checks that the action resolves to the screen.
        Robolectric.buildContentProvider(RomUpdate::class.java).create("com.oplus.romupdate.provider.db")
        Robolectric.buildContentProvider(CardConfigs::class.java).create("com.oplus.garsatia.ums.card.configuration.provider")
        // the group card's popup opens the screen by its action, in the app's package (PopupHelper.startDefaultCardSetting)
        val opened = RuntimeEnvironment.getApplication().packageManager.resolveActivity(
            Intent("oplus.intent.action.EDIT_DEFAULT_CARD").setPackage("com.oplus.garsatia.ums"), PackageManager.MATCH_DEFAULT_ONLY)
        // Shows that the manifest maps the action, within that package, to this activity for
        // default-category resolution.
        assertEquals(EditDefaultCardActivity::class.java.name, opened?.activityInfo?.name)
        val controller = Robolectric.buildActivity(EditDefaultCardActivity::class.java).setup()
        val activity = controller.get()
        val fragment = activity.bottomSheetFragment!!.childFragmentManager.fragments.single() as EditDefaultCardFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerview)!!
        // Waits for more than two items, so that adapter position 2, which is clicked below,
        // exists.
        idleUntil { (list.adapter?.itemCount ?: 0) > 2 }
        // 101 is the compose service of LIST's first default card, and it starts out selected.
        assertEquals("101", fragment.viewModel.selectedServiceId)
        // Service 303 has no card config, so the second default card offers only 301.
        assertEquals(listOf("301"), fragment.viewModel.serviceListLiveData.value!!.defaultServiceList[1].optionalServices!!.map { it.serviceId })

        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The selection switches to 102, the second optional service of the first card, so adapter
        // position 2 is that service's item.
        assertEquals("102", fragment.viewModel.selectedServiceId)
        // Saving finishes the activity with RESULT_OK, and the test waits for the finish.
        fragment.toolbar.menu.performIdentifierAction(R.id.save, 0)
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        // A fresh view model reads the stored choice back from the activity's context, which shows
        // that the save outlived this fragment.
        val reopened = EditDefaultCardViewModel()
        reopened.getUserSelectedServiceId(activity)
        assertEquals("102", reopened.initServiceId)
        // the decision side reads the same choice
        AnimChannelData.readUserSelectedInfo(activity)
        // True only when the saved selection matches the given package list.
        assertTrue(AnimChannelData.isUserSelectedService(listOf("com.example.app102")))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aChangedChoiceNeedsASecondBackPressToBeDropped() {
        val fragment = openScreen()
        val activity = fragment.requireActivity()
        // Waits until the view model has picked its initial service, so that the change made below
        // differs from it.
        idleUntil { fragment.viewModel.selectedServiceId.isNotEmpty() }

        // a compose card asks for its service's sub-domain switch (the screen's listener shows its dialog); confirming
        // the dialog opens the advice settings at that switch
        val pager = fragment.requireView().findViewById<COUIViewPager2>(R.id.view_pager)!!
        // The pager's adapter and its listener are set after loading, so the wait avoids a null
        // listener.
        idleUntil { (pager.adapter as? DefaultCardGroupState)?.onServiceSwitchClickListener != null }
        (pager.adapter as DefaultCardGroupState).onServiceSwitchClickListener!!("weather")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive click starts the settings activity through the main looper; after idling,
        // it is the next started activity.
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(activity).nextStartedActivity
        // Comparing the action and the extra as one pair reports both values if either one
        // differs.
        assertEquals("oplus.intent.action.adviceSetting" to "context_aware_weather", settings.action to settings.getStringExtra(":settings:fragment_args_key"))

        // Selecting 102 by hand makes the choice differ from the loaded 101, so the first back
        // press below only warns.
        fragment.viewModel.selectedServiceId = "102"
        fragment.handleBackPress()
        shadowOf(Looper.getMainLooper()).idle()
        // The toast uses a custom view, so its text is read from the toast_text view inside it.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<android.widget.TextView>(R.id.toast_text)!!
        assertEquals(activity.getString(R.string.panel_back_toast), toast.text.toString())
        assertTrue(!activity.isFinishing)
        // The second press gives up the change, so the activity finishes with RESULT_CANCELED
        // rather than RESULT_OK.
        fragment.handleBackPress()
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun eachTabShowsItsSubdomainSwitchAndTheScreenClosesCleanly() {
        Robolectric.buildContentProvider(RomUpdate::class.java).create("com.oplus.romupdate.provider.db")
        Robolectric.buildContentProvider(CardConfigs::class.java).create("com.oplus.garsatia.ums.card.configuration.provider")
        // the device keeps the switches in the UMS's settings (fluid settings); the user has accepted the assistant's guide
        Robolectric.setupContentProvider(DecisionServiceTest.GuideAccepted::class.java, "com.coloros.assistantscreen.config")
        // Waits for the switch state to finish initializing before it is overridden, so the
        // override is not replaced by the initialization.
        idleUntil { SwitchStatusFull.instance.isMainSwitchInit }
        // SwitchStatusFull.instance is one object shared by every test, so the value 1 set here is
        // put back to 0 in finally.
        SwitchStatusFull.instance.supportFluidSettingsMetaValue = 1
        try {
            // the user turns the weather suggestions off once the program has put in its default switches
            val resolver = RuntimeEnvironment.getApplication().contentResolver
            val off = ContentValues().apply { put("subdomain", "weather"); put("switchStatus", 0) }
            // The insert is retried each round, and the wait ends at the first positive row id,
            // which parseId reads from the end of the returned URI. A null URI fails on !!.
            idleUntil {
                ContentUris.parseId(resolver.insert(Uri.parse("content://com.oplus.garsatia.ums.settings/insert_subdomain_switch"), off)!!) > 0
            }
            val controller = Robolectric.buildActivity(EditDefaultCardActivity::class.java).setup()
            val activity = controller.get()
            val fragment = activity.bottomSheetFragment!!.childFragmentManager.fragments.single() as EditDefaultCardFragment
            val pager = fragment.requireView().findViewById<COUIViewPager2>(R.id.view_pager)!!
            // Two switches are expected, one for each default card's compose subdomain in LIST
            // (weather and health).
            idleUntil { (pager.adapter as? DefaultCardGroupState)?.subdomainSwitches?.size == 2 }
            // Exact 1080x800 specs give the pager a real size, so its first page gets laid out and
            // binds its items.
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            pager.layout(0, 0, 1080, 800)
            // The pager's first child is its inner RecyclerView, and that view's first child, the
            // first page, is itself a RecyclerView of tabs.
            val tabs = (pager.getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView
            // Positions 0 and 1 are the two tabs, in the order of LIST's cards.
            val switches = (0..1).map { tabs.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CompoundButton>(R.id.service_switch)!! }
            // the weather tab shows its switch off, the health tab its switch on
            assertEquals(listOf(View.VISIBLE to false, View.VISIBLE to true), switches.map { it.visibility to it.isChecked })

            // the home key closes the screen, which dismisses its sheet as it is destroyed
            activity.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(activity.isFinishing)
            // Running pause, stop and destroy makes the sheet dismissal on destroy happen inside
            // the test, where a throw would fail it.
            controller.pause().stop().destroy()
        } finally {
            // Restored even when an assertion fails, so later tests see the default value.
            SwitchStatusFull.instance.supportFluidSettingsMetaValue = 0
        }
    }

    /** The user cancels the health switch's prompt, then asks for the weather switch: its prompt opens the weather's switch. */
    @Test
    fun aSecondSwitchPromptOpensItsOwnSwitch() {
        val fragment = openScreen()
        val activity = fragment.requireActivity()
        val pager = fragment.requireView().findViewById<COUIViewPager2>(R.id.view_pager)!!
        idleUntil { (pager.adapter as? DefaultCardGroupState)?.onServiceSwitchClickListener != null }
        val askForSwitch = (pager.adapter as DefaultCardGroupState).onServiceSwitchClickListener!!
        // Health is LIST's second compose subdomain; cancelling its prompt must start nothing.
        askForSwitch("health")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        askForSwitch("weather")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Only the weather key is expected, so the second prompt opens its own subdomain and not
        // the cancelled health one.
        assertEquals("context_aware_weather", shadowOf(activity).nextStartedActivity.getStringExtra(":settings:fragment_args_key"))
    }

    /** A ROM update of the default services reloads the list into the open screen: its grid keeps one spacing. */
    @Test
    fun aReloadedServiceListKeepsOneSpacingInTheGrid() {
        // Clears the ROM-update client's singleton, so a new client is created for this test's
        // screen.
        RusClient.mInstance = null
        val fragment = openScreen()
        val activity = fragment.requireActivity()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerview)!!
        // Waits until the grid has its decoration, which marks that the first load has been shown.
        idleUntil { list.itemDecorationCount > 0 }
        // Kept to compare by identity, because a reload that posted equal data would still be a
        // new object.
        val shown = fragment.viewModel.serviceListLiveData.value
        // The broadcast names the default-services key among the updated configs, which makes the
        // screen reload its list from the provider.
        activity.sendBroadcast(Intent("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
            .putStringArrayListExtra("ROM_UPDATE_CONFIG_LIST", arrayListOf("app_ums_group_card_default_services")))
        // !== waits for a newly posted value, even one equal to the old one.
        idleUntil { fragment.viewModel.serviceListLiveData.value !== shown }
        shadowOf(Looper.getMainLooper()).idle()
        // After the second load the grid must still hold exactly one decoration, not one added per
        // load.
        assertEquals(1, list.itemDecorationCount)
    }

    companion object {
        /**
         * Two default cards. The first has compose service 101 with subdomain weather and optional
         * 101 and 102. The second has compose 301 with subdomain health and optional 301 and 303.
         * The version 2 in the JSON matches the version column of the cursor row.
         */
        private val LIST = """
            {"version": 2, "defaultServiceList": [
              {"index": 1, "composeName": "Daily",
               "composeServices": [{"serviceId": "101", "size": 2, "subdomain": "weather"}],
               "optionalServices": [{"serviceId": "101", "size": 2, "subdomain": "daily.a"},
                                    {"serviceId": "102", "size": 2, "subdomain": "daily.b"}]},
              {"index": 2, "composeName": "Travel",
               "composeServices": [{"serviceId": "301", "size": 2, "subdomain": "health"}],
               "optionalServices": [{"serviceId": "301", "size": 2}, {"serviceId": "303", "size": 2}]}
            ]}
        """.trimIndent()
    }
}
