/*
 * Drives SeedlingManager as a host would, inside Robolectric. The SDK entry is loaded by
 * reflection, set up before each test and released after it. installUpk writes a one-page upk to a
 * temporary folder and records it on another thread. startCard asks the manager for a card with
 * initial data, then pumps the main looper until the card loads or a failure arrives. The tests
 * cover later data and taps, config observers, configs kept after a close, refused mixed sizes and
 * upk-version notices.
 */
package com.oplus.seedling.framework.manager

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.repository.dao.RepoInfoRepository
import app.repository.dao.ServiceCursorRepositoryProxy
import app.service.entity.CardInfo2
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.upkmanage.base.UpkRepository
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.garsatia.server.repository.db.local_respository_db.entity.ApkInfo
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import context.AppContextHolder
import com.oplus.seedling.sdk.callback.IAldeVikObserver
import com.oplus.seedling.sdk.callback.InstallMonitorCallback
import com.oplus.seedling.sdk.entity.UpkVersion
import com.oplus.seedling.sdk.manager.IInitManager
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import garsatia.app.bean.Entrance
import garsatia.decision.ServiceInfo
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import upk.dao.UpkDaoProxy
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SeedlingManagerTest {

    /**
     * JUnit creates the folder for each test and deletes it afterwards, along with every upk
     * written into it.
     */
    @get:Rule
    val upkFolder = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Read from the class's static INSTANCE field. The lazy delegate resolves it on first use,
     * which is in startPlugin.
     */
    private val entry by lazy {
        Class.forName("com.oplus.seedling.framework.manager.SeedlingSdkInternal").getField("INSTANCE").get(null) as IInitManager
    }

    private val page = """{"category":"general","actions":{"ring":{"uri":"nativeapp://android.intent.action.VIEW","data":"app://open"}},"template":{"type":"div",
        "attrs":{"id":"root"},"children":[{"type":"widget","attrs":{"id":"ring","min":"0","max":"100","showProgress":"true"},
        "children":[{"type":"text","attrs":{"id":"label"}}]}]}}"""

    /**
     * Collects the text of every TextView, depth first in child order, so a card with one label
     * gives a one-item list.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else if (view is TextView) listOf(view.text.toString()) else emptyList()

    /**
     * Pumps the main looper every 10 ms for up to 10 seconds. On timeout it returns without
     * failing and leaves that to the caller's assertion.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The system UI, which started the plug-in, asks its notification manager for a card in [sizes]. */
    private fun startCard(
        serviceId: String, sizes: List<Int>, failures: MutableList<Int>,
        manager: SeedlingManager = SeedlingManager(Entrance.NOTIFICATION.entranceType)
    ): ISeedling? {
        // The initial data sets the ring to 40 and the label to 40%. ServiceInfo maps size 9 to
        // card type 7, and the last argument is uk- followed by the service id.
        val intent = SeedlingIntent(
            serviceId, sizes[0], sizes, null, true, 1L, false,
            mutableMapOf("systemInitData" to """{"initData":{"ring":{"value":"40"},"label":"40%"}}"""), false, false,
            null, null, ServiceInfo(serviceId, sizeToCardType = mapOf(9 to 7)), null, "uk-$serviceId"
        )
        var loaded: ISeedling? = null
        // Only the coded onFailed is recorded; a failure through the message-only one leaves
        // failures empty and shows as a null result.
        manager.startSeedling(app, intent, object : SeedlingCallback {
            override fun onFailed(errorCode: Int, errorMsg: String) { failures.add(errorCode) }
            override fun onFailed(errorMsg: String) {}
            override fun onLoadFinished(seedling: ISeedling) { loaded = seedling }
            override fun onFirstFrame(seedling: ISeedling, view: View?) {}
        })
        // Stops at the first load or failure, so null with no failure codes means the 10 seconds
        // ran out.
        waitFor { loaded != null || failures.isNotEmpty() }
        return loaded
    }

    private fun installUpk(serviceId: String) {
        // config.json names main.json as the runtime file, and main.json holds the page above.
        val dir = upkFolder.newFolder()
        java.io.File(dir, "config.json").writeText("""{"runtimeFile":"main.json","category":"general"}""")
        java.io.File(dir, "main.json").writeText(page)
        // The thread is joined, so the row is stored before installUpk returns.
        Thread {
            UpkDaoProxy().insert(UpkEntity().apply {
                this.serviceId = serviceId; versionCode = 3; hostPackageName = "com.test.biz"; filesDirectoryPath = dir.path
            })
        }.apply { start(); join() }
    }

    @Before
    fun startPlugin() {
        // Versions are exchanged before initSdk; the returned list is not used here.
        entry.exchangeVersion("1.3.130", "10030130")
        entry.initSdk(app, object : InstallMonitorCallback {
            override fun onUmsUpdated() {}
            override fun onSdkInternalInited(isInited: Boolean) {}
        })
    }

    /**
     * Releasing after each test lets the next test's startPlugin start from a released entry.
     */
    @After
    fun release() = entry.releaseSdk()

    /** Later data reaches a lite card's view (its first data, through the host's entry: GarsatiaClientTest). */
    @Test
    fun laterDataReachesALiteCardsView() {
        installUpk("1001")
        val failures = mutableListOf<Int>()
        val card = startCard("1001", listOf(9), failures)!!
        // 40% comes from the label in the systemInitData that startCard passes.
        waitFor { texts(card.view) == listOf("40%") }
        // The later data names only the label under ui_data, and the view is expected to show that
        // label alone.
        card.updateData("""{"ui_data":{"label":"55%"}}""".toByteArray())
        waitFor { texts(card.view) == listOf("55%") }
        assertEquals(listOf("55%"), texts(card.view))
        // No error code may have been reported at any point of the run.
        assertEquals(emptyList<Int>(), failures)
        card.destroy()
    }

    /** A tap on a node of the card that has an action opens the page that the action names. */
    @Test
    fun tapOnTheCardOpensItsPage() {
        // The intent that the ring's action describes resolves to an activity of com.test.biz, so
        // the click can start it.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("app://open")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.test.biz"; name = "Open" } }
        )
        installUpk("1003")
        val card = startCard("1003", listOf(9), mutableListOf())!!
        waitFor { texts(card.view).isNotEmpty() }
        // The first child of the card's view stands for the template's root; a click on it is
        // expected to start the ring's page.
        val template = (card.view as ViewGroup).getChildAt(0)
        template.performClick()
        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity can still
        // read it below.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(Uri.parse("app://open"), shadowOf(app).nextStartedActivity?.data)
        card.destroy()
    }

    /**
     * Only service id, size, name and display area vary, and the host package is com.test.biz. The
     * observer test expects its display-area-8 card to be left out.
     */
    private fun card(serviceId: String, size: Int, name: String, displayArea: Int) = CardInfo2(
        serviceId, size, name, null, null, null, 0, "com.test.biz", null, 0, displayArea, null, null, 0, 1, 0L, 0L,
        null, null, null, null, null, null, null
    )

    /**
     * A host that observes the seedling configs of its entrance's sizes gets the cards of the
     * installed services that show there, and again when another upk is installed.
     */
    @Test
    fun hostObservesTheConfigsOfInstalledServices() {
        // The holder is set before the repositories are used on other threads.
        AppContextHolder.init(app)
        // Flight is stored in sizes 9 and 1, and the status-bar card in size 9 with display area
        // 8. Only Flight in size 9 is expected.
        Thread {
            ServiceCursorRepositoryProxy().insertCards(arrayListOf(
                card("1004", 9, "Flight", 4), card("1004", 1, "Flight large", 4), card("1005", 9, "Status bar only", 8)
            ))
            installUpk("1004")
            installUpk("1005")
        }.apply { start(); join() }
        val seen = CopyOnWriteArrayList<List<String?>>()
        val manager = SeedlingManager(Entrance.NOTIFICATION.entranceType)
        // Only size 9 is observed, and each call appends the names it gets, so seen.size counts
        // the notifications.
        manager.registerSeedlingConfig(setOf(9)) { configs -> seen.add(configs.map { it.name }) }
        waitFor { seen.isNotEmpty() }
        assertEquals(listOf("Flight"), seen.last())

        Thread {
            ServiceCursorRepositoryProxy().insertCards(arrayListOf(card("1006", 9, "Parcel", 4)))
            // Reporting 1006 as unzipped is expected to notify the observer a second time, now
            // with Flight and Parcel. The names are sorted because their order is not asserted.
            UpkRepository.getInstance().onUpkUnzipToLocal(UpkEntity().apply { serviceId = "1006"; versionCode = 1 }, "/upk/1006")
        }.apply { start(); join() }
        waitFor { seen.size == 2 }
        assertEquals(listOf("Flight", "Parcel"), seen.last().sortedBy { it })
        // After unregistering, the cards of the three services are deleted.
        manager.unregisterAllSeedlingConfig()
        Thread { listOf("1004", "1005", "1006").forEach { ServiceCursorRepositoryProxy().deleteCardsByServiceId(it) } }
            .apply { start(); join() }
    }

    /** A card shown without a subscription and closed leaves its service's configs in place. */
    @Test
    fun closedUnsubscribedCardKeepsItsService() {
        AppContextHolder.init(app)
        Thread { ServiceCursorRepositoryProxy().insertCards(arrayListOf(card("1007", 9, "Weather", 4))) }.apply { start(); join() }
        installUpk("1007")
        val card = startCard("1007", listOf(9), mutableListOf())!!
        // The load records its upk in use off the main thread; the close then releases it at once.
        waitFor { StaticSdk.upkEntityMap["1007"] != null }
        card.destroy()
        var names: List<String?> = emptyList()
        // The configs are read on a thread of their own, then the card row for 1007 is removed.
        Thread { names = StaticSdk.getSeedlingConfigInfo().map { it.name }; ServiceCursorRepositoryProxy().deleteCardsByServiceId("1007") }
            .apply { start(); join() }
        // Weather still listed means the close did not remove the service's config.
        assertEquals(listOf("Weather"), names)
    }

    /** A host that asks for one card in both a lite and a standard size is refused: one card has one engine. */
    @Test
    fun cardInSizesOfTwoEnginesIsRefused() {
        val failures = mutableListOf<Int>()
        // Sizes 9 and 1 together are expected to give failure code 2003 and no card.
        startCard("1002", listOf(9, 1), failures)
        assertEquals(listOf(2003), failures)
    }

    /** A host watching the upk versions of its running cards hears of a card's newer upk until the card is closed. */
    @Test
    fun closedCardIsNoLongerToldOfItsNewerUpk() {
        AppContextHolder.init(app)
        shadowOf(app).grantPermissions("com.oplus.permission.safe.ASSISTANT")
        installUpk("1008")
        Thread {
            // The expected UpkVersion values come from these rows and the upk installed above.
            LocalRepositoryDatabase.getInstance(app).apkInfoDao().insert(ApkInfo("com.test.biz", 1L, 1, 3L, "1.0"))
            RepoInfoRepository().insert(RepoInfo("h1008", "com.test.biz", "1008", 4L, "/upk/1008", status = 2, isMain = 1))
        }.apply { start(); join() }
        val manager = SeedlingManager(Entrance.NOTIFICATION.entranceType)
        val told = CopyOnWriteArrayList<UpkVersion>()
        val observer = object : IAldeVikObserver { override fun onAldeVikChanged(upkVersions: List<UpkVersion>) { told.addAll(upkVersions) } }
        manager.registerAldeVikObserver(observer)
        // The card is started through the same manager that holds the observer.
        val card = startCard("1008", listOf(9), mutableListOf(), manager)!!
        val versions = Uri.parse("content://com.oplus.garsatia.ums.statictis/getAldeVikList")
        // The notice is sent on a joined thread, and the observer is expected to have been told
        // before the assertion.
        Thread { app.contentResolver.notifyChange(versions, null) }.apply { start(); join() }
        assertEquals(listOf(UpkVersion("1008", "4", "3")), told.toList())
        card.destroy()
        // After destroy, a second notice must leave the list unchanged: nothing more is told for
        // the closed card.
        Thread { app.contentResolver.notifyChange(versions, null) }.apply { start(); join() }
        assertEquals(listOf(UpkVersion("1008", "4", "3")), told.toList())
        manager.unregisterAldeVikObserver(observer)
        // The repo row for 1008 is removed at the end.
        Thread { RepoInfoRepository().deleteByServiceId("1008") }.apply { start(); join() }
    }
}
