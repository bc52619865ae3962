/*
 * Starts the whole program and talks to DecisionService as Metis would, through a Messenger. Each
 * message carries a sequenceID and waits for its answer: 2001 (intent list), 2002 (services of an
 * action), 3001 (headset status) and 4001 (host exception). Stub providers play Metis' intent
 * endpoint and the assistant's guide config. Services are seeded straight into the Room databases
 * or deployed from a zipped upk, and results are read back through the DAOs, the decision provider
 * or the headset service. tearDown removes the seeded rows, the keystore provider and the deploy
 * store, and stops the program.
 */
package com.oplus.ums.content

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import app.advice.BootStateHelper
import app.repository.dao.SafeServiceRepository
import app.service.entity.ServiceEntity
import cloud.CloudEntityManager
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity
import android.database.ContentObserver
import app.pkg.PackageInfo2
import com.garsatia.server.content.servicedeploy.DeployPaths
import com.garsatia.server.content.servicedeploy.ServiceDeployManager
import com.garsatia.server.decision.result.DecisionProvider
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import com.oplus.ums.content.intent.playAndroidKeyStore
import com.oplus.ums.awaitTrue
import com.oplus.ums.stopProgram
import java.security.Security
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Started as the program starts (UmsApplication from the manifest); a client binds the decision service by its
 * class name and sends Metis' intent list.
 */
@RunWith(RobolectricTestRunner::class)
class DecisionServiceTest {
    /**
     * Temporary files for the upks built in deployService, removed after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /** Plays Metis' decision-intent provider: keeps the remove notices it is sent. */
    open class MetisIntents : ContentProvider() {
        override fun onCreate() = true
        // The Bundle overload of delete: keeps the removeDecisionIntent extra, answers 1 row.
        override fun delete(uri: Uri, extras: Bundle?): Int { notices.add(extras?.getString("removeDecisionIntent")); return 1 }
        // The older three-argument delete is not recorded.
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): android.database.Cursor? = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        override fun getType(uri: Uri) = null
        // In the companion object because Robolectric creates the instance. It is a
        // CopyOnWriteArrayList because the service may write from its own thread while the test
        // reads.
        companion object { val notices = java.util.concurrent.CopyOnWriteArrayList<String?>() }
    }

    /** Plays the assistant screen's guide config: the user has accepted the guide, so the master switch is on. */
    class GuideAccepted : MetisIntents() {
        /**
         * A one-row cursor with guider_config 1. The other methods come from MetisIntents, so a
         * delete on this stub is recorded in notices too.
         */
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf("guider_config")).apply { addRow(arrayOf(1)) }
    }

    /**
     * Replies are handled on this thread's looper, so the test thread can block in poll without
     * idling the main looper.
     */
    private val replyThread = HandlerThread("reply").apply { start() }

    /**
     * Binds DecisionService as Metis does; each message sent through the returned function has been answered with its
     * sequenceID when the function returns.
     */
    private fun bindDecisionService(): (what: Int, data: Bundle) -> Unit {
        val intent = Intent().setComponent(ComponentName("com.oplus.garsatia.ums", "com.oplus.ums.content.DecisionService"))
        // The service is created and bound with an intent naming its component, the way Metis
        // binds it.
        val service = Messenger(Robolectric.buildService(DecisionService::class.java, intent).create().get().onBind(intent))
        val replies = LinkedBlockingQueue<String>()
        // The !! fails if a reply comes without a sequenceID.
        val reply = Messenger(Handler(replyThread.looper) { replies.add(it.data.getString("sequenceID")!!); true })
        return { what, data ->
            service.send(Message.obtain(null, what).apply { this.data = data; replyTo = reply })
            // Replies are matched in order; a timeout yields null, so the assert fails with the
            // expected id.
            assertEquals(data.getString("sequenceID"), replies.poll(10, TimeUnit.SECONDS))
        }
    }

    @After
    fun tearDown() {
        // quitSafely lets already queued replies finish before the thread ends.
        replyThread.quitSafely()
        // Removes the provider that playAndroidKeyStore put into java.security, so the next test
        // can install it again.
        Security.removeProvider("AndroidKeyStore")
        // Rows are deleted while the program is still running and its databases are open;
        // clearAllTables follows after stopProgram.
        CloudEntityManager.systemResultDao().clearSystemResults()
        CloudEntityManager.resultDao().clear()
        CloudEntityManager.database.openHelper.writableDatabase.delete("intent_cache", "query_action = ?", arrayOf("seed"))
        val local = LocalRepositoryDatabase.getInstance(RuntimeEnvironment.getApplication()).openHelper.writableDatabase
        local.delete("service_info", "serviceId = ?", arrayOf("svc.route"))
        local.delete("seedling_info", "serviceId = ?", arrayOf("svc.seed"))
        stopProgram()
        // getInstance is called again after the stop, then every local table is emptied.
        LocalRepositoryDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables()
        // Removes what deployService stored.
        File(DeployPaths.storePath).deleteRecursively()
    }

    @Test
    fun anExpiredIntentIsSentBackToMetisForRemovalAndTheClientAnswered() {
        // Both stubs are registered before the service receives the list, so the expired intent is
        // sent to the Metis stub.
        Robolectric.setupContentProvider(MetisIntents::class.java, "com.oplus.contextaware.update.decisionintent")
        Robolectric.setupContentProvider(GuideAccepted::class.java, "com.coloros.assistantscreen.config")
        // updated an hour ago, expiring after one minute
        val intents = """[{"intent_id":7,"action":"weather","policy_name":"p","last_update_time":${System.currentTimeMillis() - 3_600_000},"expire_time":1}]"""
        // Example: the intent was last updated 60 minutes ago and lasts one minute, so it is 59
        // minutes past its end when the list arrives.
        bindDecisionService()(2001, bundleOf("intentlist" to intents, "scenelist" to "", "sequenceID" to "s-1"))
        val end = System.currentTimeMillis() + 5_000
        // The removal notice is sent after the answer, so the test polls for up to 5 s.
        while (MetisIntents.notices.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        // Empty when no notice came, so the assert message shows that.
        val notice = MetisIntents.notices.firstOrNull() ?: ""
        // The notice names the intent (7) and the cause 1.
        assertTrue(notice, notice.contains("\"mIntentId\":7") && notice.contains("\"mRemoveCause\":1"))
    }

    @Test
    fun actionQueryHeadsetStatusAndHostExceptionAreAnsweredByTheirRules() {
        val intent = Intent().setComponent(ComponentName("com.oplus.garsatia.ums", "com.oplus.ums.content.DecisionService"))
        // Bound directly here, because these asks need the whole reply Message, including what.
        val service = Messenger(Robolectric.buildService(DecisionService::class.java, intent).create().get().onBind(intent))
        val replies = LinkedBlockingQueue<Message>()
        val reply = Messenger(Handler(replyThread.looper) { replies.add(Message.obtain(it)); true })
        fun ask(what: Int, data: Bundle): Message {
            // The sequenceID is "q" followed by the code, for example q2002, so each reply can be
            // checked against its ask.
            service.send(Message.obtain(null, what).apply { this.data = data.apply { putString("sequenceID", "q$what") }; replyTo = reply })
            return replies.poll(10, TimeUnit.SECONDS)!!.also { assertEquals("q$what", it.data.getString("sequenceID")) }
        }
        val now = System.currentTimeMillis()
        // Gives the repository one service, svc.route of com.maps, with action navigate in the
        // travel subdomain, for the 2002 asks below.
        SafeServiceRepository().getByPackageNames(arrayListOf(
            ServiceEntity("svc.route", "route", "u", 1, null, null, "com.maps", now, "navigate", "travel", 1, 1, null, null, null)))

        // 2002: the services of an action, within the asked subdomains (1), or none (2)
        val found = ask(2002, bundleOf("action" to arrayListOf("navigate"), "subDomain" to arrayListOf("travel")))
        assertEquals(1, found.what)
        // The answer maps each action to its service ids as JSON.
        assertEquals("""{"navigate":["svc.route"]}""", found.data.getString("serviceID"))
        // Same action, but the travel service is outside the weather subdomain: answer 2 without
        // serviceID.
        val other = ask(2002, bundleOf("action" to arrayListOf("navigate"), "subDomain" to arrayListOf("weather")))
        assertEquals(2, other.what)
        assertNull(other.data.getString("serviceID"))

        // 3001: the headset component stores the status and echoes it; with no headset service the host unbinds (2)
        val headset = ask(3001, bundleOf("key_headset_status" to 1))
        // The reply echoes the status sent, 1.
        assertEquals(1, headset.data.getInt("key_reply_headset_status"))
        assertEquals(2, headset.what)
        val app = RuntimeEnvironment.getApplication()
        // The status is also stored in the shared preferences as true.
        assertEquals(true, SharedPrefsUtils.get(app, "headset_connect_status", false))

        // 4001: a host that went away loses its decision results, other hosts keep theirs
        BootStateHelper.resetRebootFlag()
        CloudEntityManager.init()
        val results = CloudEntityManager.systemResultDao()
        // Both results stay valid for another hour, so only the 4001 can remove svc.a.
        results.insertSystemResults(arrayListOf(
            SystemResultEntity("svc.a", hostPackage = "com.host", timestamp = now, createTime = now, expireTime = now + 3_600_000),
            SystemResultEntity("svc.b", hostPackage = "com.kept", timestamp = now, createTime = now, expireTime = now + 3_600_000)))
        ask(4001, bundleOf("code" to 1, "package" to "com.host"))
        val end = System.currentTimeMillis() + 5_000
        // The removal may finish after the answer, so the test polls for up to 5 s until com.host
        // has no results.
        while (results.getSystemResultsByHostPackage("com.host").orEmpty().isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(listOf("svc.b"), results.getAllSystemResults().orEmpty().map { it.serviceId })
    }

    /** Metis has decided the services itself, so the local manager only checks them: a seedling service's result is stored whole. */
    @Test
    fun aServiceThatMetisDecidedIsStoredWithItsSeedlingsPlatformVersionAndTheIntentsSource() {
        val app = RuntimeEnvironment.getApplication()
        // Metis is installed with isSupportServiceDecision true, so the services in its intents
        // count as already decided.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.oplus.metis"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.oplus.metis"
                metaData = Bundle().apply { putBoolean("isSupportServiceDecision", true) }
            }
        })
        Robolectric.setupContentProvider(GuideAccepted::class.java, "com.coloros.assistantscreen.config")
        playAndroidKeyStore()
        // The start's service-list load (no bundled list here) clears the discovery cache, then runs its full scan.
        awaitTrue("the start's full scan") { SharedPrefsUtils.getValue(app, "scan_time", 0L) != 0L }
        CloudEntityManager.init()
        CloudEntityManager.database.openHelper.writableDatabase.apply {
            // An intent_cache row for action seed, removed again in tearDown.
            execSQL("INSERT INTO intent_cache (query_action, randomTime, updateTime, createTime, source, passinglyRequestCount) VALUES ('seed', 0, 0, 0, 0, 0)")
            // The service_cache row gives svc.seed platform version 1000012, which the stored
            // result must carry.
            execSQL("INSERT INTO service_cache (serviceId, versionCode, action, supportEntry, supportSize, type, platformVersion, minHostVersion, cardIds, singleAction) " +
                "VALUES ('svc.seed', 3, 'seed', 1, '2', 1, 1000012, 0, 0, 'seed')")
        }
        // The seedling row for svc.seed in the local database.
        LocalRepositoryDatabase.getInstance(app).openHelper.writableDatabase.execSQL(
            "INSERT INTO seedling_info (serviceId, size, cardType, supportEntry, supportSize, packageName, type) VALUES ('svc.seed', 2, 1, 1, '2', 'com.seed', 1)")
        // The intent names svc.seed directly, with intent_src 1 and the service's params as
        // escaped JSON.
        val intents = """[{"service_id":"svc.seed","action":"seed","intent_id":9,"intent_src":1,"params_from_service":"{\"city\":\"x\"}",""" +
            """"cloud_ext_info":"{\"displayMode\":2}","last_update_time":${System.currentTimeMillis()}}]"""
        bindDecisionService()(2001, bundleOf("intentlist" to intents, "scenelist" to "", "sequenceID" to "s-2"))
        // Read right after the answer, with no polling: the result is expected to be stored by
        // then.
        val stored = CloudEntityManager.resultDao().getAll().orEmpty().single { it.serviceId == "svc.seed" }
        assertEquals(1000012L, stored.platformVersion)
        // Category, channel type and reboot-clean flag all come out as 1.
        assertEquals(listOf(1, 1, 1), listOf(stored.serviceCategory, stored.channelType, stored.rebootClean))
        // The intent's intent_src 1 is stored as intentCategory.
        assertEquals(1, stored.intentCategory)
        // params_from_service is stored, unescaped, as intentSrc.
        assertEquals("""{"city":"x"}""", stored.intentSrc)
    }

    /** Puts a service into the catalogue as its deploy path does: a upk of [action] whose card the host [host] shows. */
    private fun deployService(serviceId: String, action: String, domain: String, host: String = "com.example.weather", entry: Int = 1, size: String = "2") {
        val app = RuntimeEnvironment.getApplication()
        // the store names its copy after the first dot of the path: the upk lies where the path has no other
        val upk = folder.newFile("service.upk")
        ZipOutputStream(upk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("config.json"))
            // config.json gives the id, version 3, the action, the domain and the phone entry.
            zip.write("""{"id":"$serviceId","versionCode":3,"platform-version":"0","action":"$action","domain":"$domain","phone-entry":"$entry"}""".toByteArray())
            zip.putNextEntry(ZipEntry("assets/card-config.json"))
            // The card config names the host package, the supported size and category 1.
            zip.write("""{"host":{"packageName":"$host"},"card":{"support":"$size","category":1}}""".toByteArray())
        }
        // The store directory must exist before resolve copies the upk into it.
        File(DeployPaths.storePath).mkdirs()
        // PackageInfo2 carries the app's package, the upk path and version 1.
        ServiceDeployManager.resolve(PackageInfo2(app.packageName, listOf(upk.path), 1L), true)
        // the card's host is on the device
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            // The installed host is the package named in the card config.
            packageName = host
            applicationInfo = ApplicationInfo().apply { packageName = host }
        })
    }

    /** A deployed service is decided for Metis' intent of its action: the decision provider answers its result and tells its observers. */
    @Test
    fun aDeployedServiceDecidedForAnIntentIsAnsweredAndNotifiedByTheDecisionProvider() {
        val app = RuntimeEnvironment.getApplication()
        // The guide is accepted and the keystore provider is installed before anything is
        // deployed.
        Robolectric.setupContentProvider(GuideAccepted::class.java, "com.coloros.assistantscreen.config")
        playAndroidKeyStore()
        // Action and domain match the intent's action and sub_domain below.
        deployService("svc.weather", "probe.intent.WEATHER", "weather")
        val notified = CountDownLatch(1)
        // Registered before the 2001 is sent, so a change notice sent during the decision is not
        // missed; descendants of the URI count too.
        app.contentResolver.registerContentObserver(DecisionProvider.DECISION_URI, true, object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) = notified.countDown()
        })
        val intents = """[{"intent_id":101,"action":"probe.intent.WEATHER","sub_domain":"weather","policy_name":"p","last_update_time":${System.currentTimeMillis()},"expire_time":60}]"""
        bindDecisionService()(2001, bundleOf("intentlist" to intents, "scenelist" to "", "sequenceID" to "s-3"))
        // Reads the serviceId column of every row the decision provider's services path returns.
        fun answered() = app.contentResolver.query(Uri.parse("content://com.oplus.garsatia.ums.decision/services"), null, null, null, null)!!.use {
            generateSequence { if (it.moveToNext()) it.getString(it.getColumnIndexOrThrow("serviceId")) else null }.toList()
        }
        val end = System.currentTimeMillis() + 10_000
        // The decision finishes after the answer, so the test polls for up to 10 s.
        while ("svc.weather" !in answered() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue("svc.weather" in answered())
        // The observer must have been notified within 5 s.
        assertTrue(notified.await(5, TimeUnit.SECONDS))
    }

    /**
     * With the headset switch on (the assistant's switch call) and a headset connected (3001), a service of the headset
     * entrance decided for Metis' intent (2001) starts the headset service, whose client gets the service with its card.
     */
    @Test
    fun aServiceDecidedForTheHeadsetEntranceStartsTheHeadsetServiceWithItsCard() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(GuideAccepted::class.java, "com.coloros.assistantscreen.config")
        playAndroidKeyStore()
        val switches = com.oplus.ums.common.switches.SwitchStatusFull.instance
        // the main and XiaoBu switches are on once the program's start has read them
        com.oplus.ums.awaitTrue("the switches' start") { switches.isMainSwitchInit }
        // The switch values are saved so the finally block puts them back for later tests.
        val (main, xiaobu) = switches.mainSwitchStatus to switches.xiaobuSwitch
        switches.mainSwitchStatus = true
        switches.xiaobuSwitch = true
        try {
            // Entry 128 and card size 8: the service that the headset assertions below look for.
            deployService("svc.headset", "probe.intent.TRAIN", "travel", entry = 128, size = "8")
            // Granted before the assistant's switch call is made.
            shadowOf(app).grantPermissions("com.oplus.permission.safe.ASSISTANT")
            // Turns on the headset entrance through SwitchProvider's switch call.
            app.contentResolver.call(Uri.parse("content://com.oplus.garsatia.ums.SwitchProvider"), "switch", null,
                bundleOf("sub_domain_status_list" to bundleOf("entrance_headset" to true)))
            val send = bindDecisionService()
            // The headset is reported connected before the intent arrives.
            send(3001, bundleOf("key_headset_status" to 1, "sequenceID" to "h"))
            val intents = """[{"intent_id":103,"action":"probe.intent.TRAIN","sub_domain":"travel","policy_name":"p","last_update_time":${System.currentTimeMillis()},"expire_time":60}]"""
            send(2001, bundleOf("intentlist" to intents, "scenelist" to "", "sequenceID" to "s-4"))
            val end = System.currentTimeMillis() + 10_000
            // The start is observed through this Settings.Secure flag reaching 1.
            fun started() = android.provider.Settings.Secure.getInt(app.contentResolver, "key_start_headset_service", 0)
            while (started() != 1 && System.currentTimeMillis() < end) {
                // Main-looper work is run on each round while waiting.
                shadowOf(android.os.Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals(1, started())

            val bind = Intent("com.oplus.ums.BIND_HEADSET_SERVICE").setPackage(app.packageName)
            // A HeadsetService instance bound with its bind action, to read the services it
            // receives.
            val controller = Robolectric.buildService(com.oplus.garsatia.ums.headset.HeadsetService::class.java, bind).create()
            val headset = controller.get()
            // The wait may run up to 10 s past the first deadline.
            while (headset.serviceInfos.isEmpty() && System.currentTimeMillis() < end + 10_000) {
                shadowOf(android.os.Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals(listOf("svc.headset"), headset.serviceInfos.map { it.serviceId })
            // The card sizes come from the upk's support value, "8".
            assertEquals(listOf(8), headset.serviceInfos.single().supportCardSizes)
            // the card of size 8, of the type (category) that its upk gives it
            assertEquals(1, headset.serviceInfos.single().sizeToCardType?.get(8))
            // Destroyed so the service ends before the singletons are reset.
            controller.destroy()
        } finally {
            switches.mainSwitchStatus = main
            switches.xiaobuSwitch = xiaobu
            // The headset state in HeadsetStatusUtils is process-wide and is reset for later
            // tests.
            com.oplus.garsatia.ums.headset.HeadsetStatusUtils.setStatus(false)
            com.oplus.garsatia.ums.headset.HeadsetStatusUtils.headsetConnected = false
            com.oplus.garsatia.ums.headset.HeadsetStatusUtils.fluidRunning = false
        }
    }
}
