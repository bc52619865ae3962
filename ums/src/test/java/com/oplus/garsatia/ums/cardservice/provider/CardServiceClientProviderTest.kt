package com.oplus.garsatia.ums.cardservice.provider

import android.net.Uri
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A host whose channel the card service opens late asks for it through CardServiceClientProvider's authority. */
@RunWith(RobolectricTestRunner::class)
class CardServiceClientProviderTest {

    private val provider = Uri.parse("content://com.oplus.garsatia.ums.cardservice.provider.CardServiceClientProvider")

    @After
    fun tearDown() = stopProgram()

    private fun initChannel(authority: String): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (GlobalContext.get().getOrNull<ICardServiceEntry>()?.isInitialed() != true && System.currentTimeMillis() < end) Thread.sleep(20)
        return RuntimeEnvironment.getApplication().contentResolver
            .call(provider, "initEntranceChannel", authority, null)!!.getBoolean("initEntranceChannelResult")
    }

    @Test
    fun aHostsChannelIsOpenedOnItsRequestAndAnUnknownOneIsRefused() {
        assertTrue(initChannel(CALENDAR))
        assertEquals(listOf(CALENDAR), ClientChannel.clientsNamed("seedling_client_calendar").map { it.serverAuthority })
        assertFalse(initChannel("com.example.unknown.provider"))
    }

    private companion object {
        const val CALENDAR = "com.oplus.card.server.calendar.provider"
    }
}
