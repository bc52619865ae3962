/*
 * Sets up the server channel, registers a business server under the card provider's authority, and
 * creates a client proxy for one client id. A request made through the proxy is pulled back by
 * calling pullCommand on that authority through the content resolver, and exactly one command
 * bundle must come back. destroyServer tears the channel down after each test.
 */
package com.garsatia.teltavel.provider

import android.app.Application
import android.net.Uri
import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.ServerChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardDataChannelProviderTest {

    @After
    fun tearDown() = ServerChannel.destroyServer()

    @Test
    fun aBriefCardClientPullsItsRequestThroughTheDeclaredAuthority() {
        val context = RuntimeEnvironment.getApplication()
        ServerChannel.initChannel(context)
        // The resolver call below uses the same authority, so it must be the one the provider is
        // declared under.
        val authority = "com.oplus.card.ums.server.teltavel.provider"
        val proxy = ServerChannel.createBusinessServer(authority)
            .createClientProxy(CLIENT, ClientConfig("com.card", "com.card.provider", "com.card.Card", 0))

        proxy.request("brief".toByteArray())
        // The client id goes in as the call's arg, naming whose queued requests are pulled.
        val pulled = context.contentResolver.call(Uri.parse("content://$authority"), "pullCommand", CLIENT, null)!!

        assertEquals(1, pulled.getParcelableArrayList<android.os.Bundle>("commands")!!.size)
    }

    private companion object {
        const val CLIENT = "seedling_client_ums_ai_flow"
    }
}
