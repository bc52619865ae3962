package com.oplus.garsatia.ums.card.configuration.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.core.os.bundleOf
import com.garsatia.teltavel.pantasdk.GarsatiaSdkManager
import com.google.protobuf.nano.MessageNano
import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.ServerChannel
import com.oplus.channel.server.provider.ChannelServerProvider
import com.oplus.garsatia.ums.cardservice.valueobject.model.CardActionProto
import com.oplus.pantanal.ums.cardservice.service.ICardServiceEntry
import com.oplus.pantanal.ums.cardservice.CardServicePluginManager
import com.oplus.ums.awaitTrue
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.data.CloudCardConfigTableAdapter
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.proxy.HostEnvProxy
import com.oplus.ums.card.middle.env.EnvConfigManager
import com.oplus.ums.stopProgram
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetSocketAddress
import garsatia.content.nano.CardConfigInfoListProto
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/** The card server is [server], started on this machine: the device is online and the card servers are pointed at it. */
internal fun playTheCardServer(server: HttpServer) {
    server.start()
    val app = RuntimeEnvironment.getApplication()
    val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    // The app, as the card service's host, pushes its own environment once the card database is migrated (main
    // switch on, release servers); the servers are pointed here after that, as a host does.
    val end = System.currentTimeMillis() + 10_000
    while (!CardServicePluginManager.isDatabaseMigrated && System.currentTimeMillis() < end) Thread.sleep(10)
    HostEnvProxy().apply {
        setEnv(2)
        setTestBaseUrl("http://127.0.0.1:${server.address.port}/")
    }
}

internal fun stopTheCardServer(server: HttpServer) {
    server.stop(0)
    EnvConfigManager.env = 1
    EnvConfigManager.testBaseUrl = ""
}

/** [json] is the answer to the request. */
internal fun HttpExchange.answer(json: String) {
    val body = json.toByteArray()
    responseHeaders.add("Content-Type", "application/json")
    sendResponseHeaders(200, body.size.toLong())
    responseBody.use { it.write(body) }
}

/**
 * The program started (UmsApplication from the manifest), with the card servers played on this machine (the host points
 * them there through HostEnvProxy), and a caller of the card configuration provider's authority.
 */
abstract class CardConfigurationProviderCase {
    protected val app = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("content://com.oplus.garsatia.ums.card.configuration.provider")
    protected val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    protected val confirmAsked = mutableListOf<String?>()

    @Before
    fun setUp() {
        server.createContext("/api/card/group/list/v3") {
            it.answer("""{"code":8000,"traceId":"t1","data":[{"id":7,"name":"probe","state":1,"cards":[
                {"type":91001,"name":"probe.weather","category":2,"packageName":"probe.weather","serviceId":"s91001"},
                {"type":91002,"name":"probe.steps","category":3,"displayArea":2,"serviceId":"s91002"}]}]}""")
        }
        server.createContext("/v1/srv_house/card_replace/strategy/fetch") {
            it.answer("""{"code":0,"data":[{"sourceCardCode":"91001","strategyPriorityList":[
                {"strategyId":"s1","targetCardCode":"91002","supportEntries":["1"]}]}]}""")
        }
        server.createContext("/v1/srv_house/card_replace/strategy/confirm") {
            confirmAsked += it.requestURI.query
            val ids = it.requestURI.query.split("&").map { part -> part.substringAfter("=") }
            it.answer(ids.joinToString(",", "{\"code\":0,\"data\":{", "}}") { id -> "\"$id\":${id == "s1"}" })
        }
        playTheCardServer(server)
    }

    @After
    fun tearDown() {
        stopProgram()
        stopTheCardServer(server)
    }

    protected fun call(method: String, arg: String? = null, extras: Bundle? = null) = app.contentResolver.call(uri, method, arg, extras)

    /** [method]'s answer, asked until [done] holds or 30 s pass. */
    protected fun <T> askUntil(method: String, extras: Bundle? = null, read: (Bundle?) -> T, done: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 30_000
        var result = read(null)
        while (!done(result) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            result = read(call(method, extras = extras))
            if (!done(result)) Thread.sleep(50)
        }
        return result
    }

    protected fun types(result: Bundle?) = result?.getParcelableArray("data").orEmpty().map { (it as CardConfig).type }

    /**
     * The published card of [type], asked until it is there (or gone, with [present] false) or 30 s pass; not through
     * getCardConfigs, which asks the server again each time (and a new request cancels the one on its way).
     */
    protected fun cardOf(type: Int, present: Boolean = true) = askUntil("getCardConfigList", bundleOf("selection" to "type", "argValue" to type),
        read = { it?.getParcelableArray("data").orEmpty().map { card -> card as CardConfig } }, done = { it.isNotEmpty() == present })

    /** The stored cloud cards, read off the main thread (Room's rule). */
    protected fun stored(): List<RawCardConfigPO> = CompletableFuture.supplyAsync { CloudCardConfigTableAdapter.getCloudCardConfigEntities() }.get()
}

/**
 * A caller of the provider's authority has the server's cards stored and given out, a dev card given out, and the
 * card-switching mappings and confirmations that the server answers.
 */
@RunWith(RobolectricTestRunner::class)
class CardConfigurationProviderTest : CardConfigurationProviderCase() {

    @Test
    fun theServersCardsAndADevCardAreGivenOutAndItsCardSwitchingAnswered() {
        call("requestCloudCard")

        // Both server cards are stored; the content card is given out, in the search result area (1). The static card
        // would need an installed app that declares it, which probe.weather isn't.
        assertEquals(listOf("probe.steps" to 1), cardOf(91002).map { it.name to it.displayArea })
        assertTrue(91002 in askUntil("getCardConfigs", read = ::types, done = { 91002 in it }))
        awaitTrue("both server cards stored") { stored().map { it.type }.sorted() == listOf(91001, 91002) }
        assertEquals(listOf("s91002"), call("queryServiceIdList", extras = bundleOf("cardTypeList" to arrayListOf("91002")))!!
            .getStringArrayList("serviceIdList"))
        assertTrue(askUntil("hasRequestCloudUpdate", read = { it?.getBoolean("result") == true }, done = { it }))

        // The server's mapping: card 91001 may turn into the given-out 91002 at entry 1.
        val mapping = askUntil("card_switching_mapping", bundleOf("entry" to 1, "instant_card_engine_version" to 3L),
            read = { it?.getString("data").orEmpty() }, done = { "s1" in it })
        assertTrue(mapping, "\"targetCardCode\":91002" in mapping)
        val confirmed = call("card_switching_confirm", extras = bundleOf("ids" to arrayListOf("s1", "s9")))!!
        assertEquals("{\"s1\":true,\"s9\":false}", confirmed.getString("data"))
        assertEquals(listOf("ids=s1&ids=s9"), confirmAsked)

        // A dev card, sent while the preview debug switch is on, is given out too.
        Robolectric.setupContentProvider(PreviewDebug::class.java, "com.oplus.garsatia.ums.previewDebug")
        val sent = call("sendCardConfigData", """{"cardConfig":{"type":91003,"name":"probe.dev","category":3,"serviceId":"s91003"}}""")!!
        assertEquals("successful", sent.getString("message"))
        assertEquals(listOf("probe.dev"), cardOf(91003).map { it.name })
        assertTrue(91003 in askUntil("getCardConfigs", read = ::types, done = { 91003 in it }))
    }

}

/** An incremental reply (data type 2, in the v4 list that a newer assistant screen asks for) acts on the stored groups. */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: the program's process-wide helpers (CommonUtils' package lookups, the cloud table's DAO) keep
// what the first program of a sandbox handed them, such as this test's assistant screen and stored groups.
@Config(instrumentedPackages = ["com.oplus.ums.card.configuration.repository.cloud"])
class CardConfigGroupUpdateTest : CardConfigurationProviderCase() {
    @Test
    fun aGroupUpdateReplacesAChangedGroupAndDropsARemovedOne() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.coloros.assistantscreen"; longVersionCode = 150060000 })
        // The server answers a full request (no data version) with every group, one from version 1 with the changes
        // since (once there are any), and any other with none.
        val changed = AtomicBoolean(false)
        server.createContext("/api/card/group/list/v4") {
            val version = Regex("\"dataVersion\":(\\d+)").find(it.requestBody.reader().readText())?.groupValues?.get(1)
            it.answer(when {
                version == null -> """{"code":8000,"traceId":"t1","data":{"dataVersion":1,"localData":"l1","dataType":1,"cardGroup":[
                    {"id":1,"state":1,"cards":[{"type":81,"category":3}]},{"id":2,"state":1,"cards":[{"type":82,"category":3}]}]}}"""
                version == "1" && changed.get() -> """{"code":8000,"traceId":"t2","data":{"dataVersion":2,"localData":"l2","dataType":2,"cardGroup":[
                    {"id":1,"state":2},{"id":2,"state":1,"cards":[{"type":83,"category":3}]},{"id":3,"state":0,"cards":[{"type":84,"category":3}]}]}}"""
                else -> """{"code":8000,"traceId":"t3","data":{"dataVersion":$version,"localData":"l$version","dataType":2,"cardGroup":[]}}"""
            })
        }
        call("requestCloudCard")
        assertEquals(listOf(82), cardOf(82).map { it.type })
        assertEquals(listOf(81), cardOf(81).map { it.type })
        awaitTrue("the first reply stored") { stored().map { it.type } == listOf(81, 82) }

        changed.set(true)
        // A request made while another of the program's own is on its way is dropped (RestApiService), so the host
        // asks until the update is stored: group 1 dropped, group 2's card replaced in its place (order 2), group 3
        // (state 0) left alone.
        assertEquals(listOf(83), askUntil("requestCloudCard", read = { stored().map { it.type } }, done = { it == listOf(83) }))
        assertEquals(2, stored().single().groupOrder)
        assertEquals(listOf(83), cardOf(83).map { it.type })
        assertEquals(emptyList<CardConfig>(), cardOf(81, present = false))
        assertEquals(listOf(83), askUntil("getCardConfigs", read = ::types, done = { 83 in it }).filter { it in 81..84 })
    }
}

/**
 * Card hosts observe their card-config lists on the card service's client channel (the system UI's opened at start, the
 * health's through initEntranceChannel, the UMS seeding's), and the brief asks its content manager for a service's
 * configs: each gets the server's cards through its policy, again when they change, and on publish_configuration_list.
 */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: the brief's card client and its content managers are kept for the process.
@Config(instrumentedPackages = ["garsatia.content"])
class CardConfigHostsTest : CardConfigurationProviderCase() {

    @After
    fun dropHosts() = ServerChannel.destroyServer()

    /** A host's channel server, observing [observeId] as host [hostId]; the server's card types of each list it got are in [lists]. */
    private inner class Host(authority: String, client: String, private val observeId: String, private val hostId: Int) {
        val lists = CopyOnWriteArrayList<List<Int>>()
        private val proxy = ServerChannel.createBusinessServer(authority)
            .createClientProxy(client, ClientConfig(app.packageName, authority, client, 0))

        init {
            Robolectric.buildContentProvider(HostServerProvider::class.java).create(authority)
            proxy.observe(observeId, null, { lists += MessageNano.mergeFrom(CardConfigInfoListProto(), it).list.map { c -> c.type }.filter { t -> t > 91000 } })
        }

        fun publish() = proxy.request(CardActionProto.newBuilder().setAction(5).setHostId(hostId).putAllParam(mapOf(
            "configuration_list_key" to "publish_configuration_list", "configuration_observer_id" to observeId)).build().toByteArray())
    }

    /** The server answers [cards] (type to service id) from now on. */
    private fun serve(vararg cards: Pair<Int, String>) {
        server.removeContext("/api/card/group/list/v3")
        server.createContext("/api/card/group/list/v3") {
            it.answer(cards.joinToString(",", """{"code":8000,"traceId":"t1","data":[{"id":7,"name":"probe","state":1,"cards":[""", "]}]}") { (type, service) ->
                """{"type":$type,"name":"probe.$type","category":3,"displayArea":2,"serviceId":"$service"}"""
            })
        }
    }

    @Test
    fun hostsGetTheServersCardsThroughTheirPoliciesAndTheBriefItsServicesConfigs() {
        serve(91002 to "536878110", 91004 to "")
        call("requestCloudCard")
        cardOf(91004)
        awaitTrue("the card service's start") { GlobalContext.get().getOrNull<ICardServiceEntry>()?.isInitialed() == true }
        val channels = Uri.parse("content://com.oplus.garsatia.ums.cardservice.provider.CardServiceClientProvider")
        assertTrue(app.contentResolver.call(channels, "initEntranceChannel", HEALTH, null)!!.getBoolean("initEntranceChannelResult"))
        val systemUi = Host("com.oplus.card.server.systemui.provider", "seedling_client_statusbar", "card_config_change_to_launcher_system_ui", 20)
        val health = Host(HEALTH, "seedling_client_health", "card_config_change_to_health", 90)
        val seeding = Host("com.oplus.pantanal.ums.cardService.provider", "UMS", "card_config_change_to_ums", 5)
        // The seeding takes only cards with a service.
        awaitTrue("the hosts' lists") { listOf(systemUi, health, seeding).map { it.lists.lastOrNull() } == listOf(listOf(91002, 91004), listOf(91002, 91004), listOf(91002)) }
        val brief = GarsatiaSdkManager.getInstance(app).garsatiaClient!!.getContentManager(app)!!
        awaitTrue("the brief's weather config") { brief.getCardConfigsByServiceId("536878110").orEmpty().map { it.type } == listOf(91002) }

        // A change reaches the hosts; the seeding, whose list it leaves as it was, gets only the next that changes it.
        serve(91002 to "536878110", 91005 to "")
        assertTrue(askUntil("requestCloudCard", read = { listOf(systemUi, health).all { it.lists.lastOrNull() == listOf(91002, 91005) } }, done = { it }))
        serve(91002 to "536878110", 91005 to "s91005")
        assertTrue(askUntil("requestCloudCard", read = { seeding.lists.lastOrNull() == listOf(91002, 91005) }, done = { it }))
        assertEquals(listOf(listOf(91002), listOf(91002, 91005)), seeding.lists)

        seeding.publish()
        awaitTrue("the published list") { seeding.lists.size == 3 }
        assertEquals(listOf(91002, 91005), seeding.lists.last())
    }

    private companion object {
        const val HEALTH = "com.oplus.card.server.health.provider"
    }
}

/** A host's channel server provider, at the authority that it is created with. */
class HostServerProvider : ChannelServerProvider() {
    private var authority = ""
    override fun attachInfo(context: Context?, info: ProviderInfo) {
        authority = info.authority
        super.attachInfo(context, info)
    }
    override fun getAuthority() = authority
}

/** The preview debug tool's switch, which is on. */
class PreviewDebug : ContentProvider() {
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? =
        if (method == "getSwitchStatus") bundleOf("message" to "on") else null
    override fun onCreate() = true
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
