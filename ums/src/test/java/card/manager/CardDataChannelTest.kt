/*
 * Tests the card data path between CardViewModel and a card's service through the channel server
 * behind CardDataProvider. Commands queued for a client are read back with the provider's
 * pullCommand call, and answers go in through runCallback under the command's callbackId. Each
 * test creates the channel server and client registry through static calls, and tearDown releases
 * both.
 */
package card.manager

import android.app.Application
import android.os.Bundle
import android.os.Looper
import app.client.ClientProxyRegistry
import card.proto.CardRequest
import card.proto.LayoutInfo
import com.garsatia.server.content.servicecore.provider.CardDataProvider
import com.google.protobuf.nano.MessageNano
import com.oplus.channel.server.ServerChannel
import com.oplus.seedling.datachannelserver.CardInfo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import seedling.CardViewModel

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardDataChannelTest {

    private val provider = CardDataProvider()

    /**
     * Reads the pending commands for the ENTRANCE client as bundles; the !! assertions fail the
     * test if the call or its commands list is null.
     */
    private fun pull(): List<Bundle> =
        provider.call("pullCommand", ClientProxyRegistry.clientName(ENTRANCE), null)!!.getParcelableArrayList<Bundle>("commands")!!

    /**
     * Polls up to 200 times, idling the main looper each round, for the first command of the given
     * methodType. Here 2 yields the observe command and 0 the create request.
     */
    private fun pullUntil(methodType: Int): Bundle {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            pull().firstOrNull { it.getInt("methodType") == methodType }?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no command of type $methodType")
    }

    @After
    fun tearDown() {
        ClientProxyRegistry.release()
        ServerChannel.destroyServer()
    }

    /**
     * A host binds a card: the card's service is asked, through the host's channel server, to
     * observe the card with its creation parameters and to create it; the UI data the service
     * answers with reaches the card's view model.
     */
    @Test
    fun boundCardIsObservedCreatedAndGetsItsUiData() {
        ServerChannel.initChannel(RuntimeEnvironment.getApplication())
        ClientProxyRegistry.init(ServerChannel.createBusinessServer(CardDataProvider.AUTHORITY))
        // The callbackId "card:3&7&12" asserted later is built from the second, third and fourth
        // values here.
        val cardInfo = CardInfo(ENTRANCE, 3, 7, 12, 2, "svc1", 1, aldeVikCode = "5")
        val viewModel = CardViewModel()
        val received = mutableListOf<CardUiData>()
        viewModel.exposeUiDataLiveData().observeForever { received.add(it) }

        viewModel.bindCard(cardInfo)
        val observe = pullUntil(2)
        viewModel.createCard()
        val request = pullUntil(0)
        // Answers the observe command by running its callback with a serialized LayoutInfo; its
        // data bytes "ui" should reach the view model as CardUiData bytes.
        provider.call("runCallback", ClientProxyRegistry.clientName(ENTRANCE), Bundle().apply {
            putString("callbackId", observe.getString("callbackId"))
            putByteArray("data", MessageNano.toByteArray(LayoutInfo().apply { data = "ui".toByteArray(); title = "t" }))
        })
        // Waits for the view model's live data to deliver the UI data to the observer registered
        // above.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (received.isNotEmpty()) return@repeat
            Thread.sleep(10)
        }

        assertEquals("card:3&7&12", observe.getString("callbackId"))
        val params = JSONObject(String(observe.getByteArray("data")!!))
        assertEquals("svc1", params.getString("service_id"))
        assertEquals(ENTRANCE, params.getInt("seedling_entrance"))
        // The create request's data is a serialized CardRequest, and the test checks its id 2 and
        // its life_circle=create parameter.
        val action = MessageNano.mergeFrom(CardRequest(), request.getByteArray("data"))
        assertEquals(2, action.id)
        assertTrue(action.params.any { it.key == "life_circle" && it.value == "create" })
        assertEquals("ui", String(received.single().bytes))
    }

    /**
     * The seedling manager is released while a card is still bound: the card's observation is
     * dropped from the host's channel server, so the service is no longer asked for its UI data.
     */
    @Test
    fun releasedManagerStopsObservingItsBoundCards() {
        ServerChannel.initChannel(RuntimeEnvironment.getApplication())
        ClientProxyRegistry.init(ServerChannel.createBusinessServer(CardDataProvider.AUTHORITY))
        // Polls until the presence of an observe command for card:4&8&12 equals expected, and
        // returns false after 200 rounds.
        fun observedBecomes(expected: Boolean): Boolean {
            repeat(200) {
                shadowOf(Looper.getMainLooper()).idle()
                if (pull().any { it.getInt("methodType") == 2 && it.getString("callbackId") == "card:4&8&12" } == expected) return true
                Thread.sleep(10)
            }
            return false
        }
        CardViewModel().bindCard(CardInfo(ENTRANCE, 4, 8, 12, 2, "svc2", 1, aldeVikCode = "5"))
        assertTrue(observedBecomes(true))

        // Releasing the manager must withdraw the observation even though the view model was never
        // unbound.
        CardManager.release()

        assertTrue(observedBecomes(false))
    }

    private companion object {
        const val ENTRANCE = 65536
    }
}
