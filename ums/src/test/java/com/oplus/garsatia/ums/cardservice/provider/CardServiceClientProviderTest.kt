/*
 * Checks three requests to CardServiceClientProvider's authority. It opens a known host's entrance
 * channel and refuses an unknown authority. It routes a pulled command only to the client of the
 * matching server. It wakes the UMS by calling two start-up providers, and their answers decide
 * whether the wake succeeds. The channel requests first wait for the card service entry from Koin
 * to report that it is initialised.
 */
package com.oplus.garsatia.ums.cardservice.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.channel.client.ClientChannel
import com.oplus.pantanal.ums.cardservice.service.ICardServiceEntry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import com.oplus.ums.stopProgram
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A host whose channel the card service opens late asks for it through CardServiceClientProvider's authority; a host
 * wakes the UMS through it too (pullUmsProcess), which starts Metis and the scene service.
 */
@RunWith(RobolectricTestRunner::class)
class CardServiceClientProviderTest {

    private val provider = Uri.parse("content://com.oplus.garsatia.ums.cardservice.provider.CardServiceClientProvider")

    @After
    fun tearDown() = stopProgram()

    /**
     * Waits up to 10 s for the card service to initialise, then asks for the channel; after the
     * deadline it still calls.
     */
    private fun initChannel(authority: String): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (GlobalContext.get().getOrNull<ICardServiceEntry>()?.isInitialed() != true && System.currentTimeMillis() < end) Thread.sleep(20)
        return RuntimeEnvironment.getApplication().contentResolver
            .call(provider, "initEntranceChannel", authority, null)!!.getBoolean("initEntranceChannelResult")
    }

    @Test
    fun aHostsChannelIsOpenedOnItsRequestAndAnUnknownOneIsRefused() {
        assertTrue(initChannel(CALENDAR))
        // Exactly one client of this name is expected, bound to the calendar server.
        assertEquals(listOf(CALENDAR), ClientChannel.clientsNamed("seedling_client_calendar").map { it.serverAuthority })
        assertFalse(initChannel("com.example.unknown.provider"))
    }

    @Test
    fun aServerPushesItsCommandsToItsOwnClientOnlyNotToAnotherServersClientOfTheSameName() {
        val app = RuntimeEnvironment.getApplication()
        // The health authority is registered as a provider in the app's own package; the link
        // authority gets no such entry.
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            packageName = app.packageName; name = "HealthServer"; authority = HEALTH
        })
        val health = observingCardClient(HEALTH, "seedling_client_health", "steps", "1")
        val link = observingCardClient("com.realme.link.garsatia.card.provider", "seedling_client_health", "steps", "1")
        // Both clients share the name seedling_client_health, so only their server authority can
        // tell them apart when this command is pulled.
        val observe = Bundle().apply { putInt("methodType", 2); putString("callbackId", "steps") }
        app.contentResolver.call(provider, "pull", "seedling_client_health", Bundle().apply { putParcelableArrayList("commands", arrayListOf(observe)) })
        // Expected: the health client gets "steps" and the link client gets nothing.
        assertEquals(listOf("steps") to emptyList<String>(), health.toList() to link.toList())
    }

    /** Plays Metis' and the scene service's start-up providers: keeps the calls it gets and answers its result. */
    class Startup : ContentProvider() {
        /**
         * Each start-up provider answers with this value; the test sets it to "0" to make a wake
         * fail.
         */
        var result = "1"
        val calls = mutableListOf<String>()
        /**
         * Records each method before answering, so the test can check which start-up call each
         * provider got.
         */
        override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply { calls.add(method); putString("result", result) }
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        override fun delete(u: Uri, s: String?, a: Array<out String>?) = 0
        override fun getType(uri: Uri) = null
    }

    @Test
    fun aHostThatWakesTheUmsHasMetisAndTheSceneServiceStartedAndSucceedsOnlyWhenBothDo() {
        fun startup(authority: String) = Robolectric.buildContentProvider(Startup::class.java).create(authority).get()
        val metis = startup("com.oplus.metis.StartupProvider")
        val scene = startup("com.oplus.sceneservice.StartupProvider")
        fun wake() = RuntimeEnvironment.getApplication().contentResolver.call(provider, "pullUmsProcess", null, null)!!.getBoolean("success")

        assertTrue(wake())
        // The first wake sends start_and_ini_config to Metis and start_and_ini_opush to the scene
        // service, one call each.
        assertEquals(listOf("start_and_ini_config") to listOf("start_and_ini_opush"), metis.calls to scene.calls)
        // When the scene service answers "0" and Metis still answers "1", the wake reports
        // failure, because success needs both.
        scene.result = "0"
        assertFalse(wake())
    }

    private companion object {
        const val CALENDAR = "com.oplus.card.server.calendar.provider"
        const val HEALTH = "com.oplus.card.server.health.provider"
    }
}
