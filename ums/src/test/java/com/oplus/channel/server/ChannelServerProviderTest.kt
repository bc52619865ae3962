package com.oplus.channel.server

import android.app.Application
import android.content.pm.ProviderInfo
import android.os.Bundle
import com.oplus.channel.client.ClientChannel
import com.oplus.channel.client.ClientProxy as ChannelClientProxy
import com.oplus.channel.client.IClient
import com.garsatia.server.content.servicecore.provider.CardDataProvider
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChannelServerProviderTest {

    private val provider = CardDataProvider()

    private fun pulledTypes(): List<Int> =
        provider.call("pullCommand", CLIENT, null)!!.getParcelableArrayList<Bundle>("commands")!!.map { it.getInt("methodType") }

    @After
    fun tearDown() = ServerChannel.destroyServer()

    @Test
    fun clientPullsCommandsAndItsAnswerReachesTheObserver() {
        ServerChannel.initChannel(RuntimeEnvironment.getApplication())
        val server = ServerChannel.createBusinessServer(CardDataProvider.AUTHORITY)
        val proxy = server.createClientProxy(CLIENT, ClientConfig("com.card", "com.card.provider", "com.card.Card", 0))
        val received = LinkedBlockingQueue<String>()
        val callback: (ByteArray) -> Unit = { received.add(String(it)) }

        proxy.observe(KEY, "params".toByteArray(), callback)
        proxy.request("once".toByteArray())

        // the request is handed over once, the observation on every pull until it is dropped
        assertEquals(listOf(2, 0), pulledTypes())
        assertEquals(listOf(2), pulledTypes())
        provider.call("runCallback", CLIENT, Bundle().apply {
            putString("callbackId", KEY)
            putByteArray("data", "ui".toByteArray())
        })
        assertEquals("ui", received.poll(5, TimeUnit.SECONDS))
        proxy.unObserve(callback)
        assertEquals(emptyList<Int>(), pulledTypes())
    }

    @Test
    fun registeredClientIsNotifiedPullsTheObservationAndAnswersIt() {
        val app = RuntimeEnvironment.getApplication()
        ServerChannel.initChannel(app)
        Robolectric.buildContentProvider(CardDataProvider::class.java)
            .create(ProviderInfo().apply { authority = CardDataProvider.AUTHORITY })
        val proxy = ServerChannel.createBusinessServer(CardDataProvider.AUTHORITY)
            .createClientProxy(CLIENT, ClientConfig("com.card", "com.card.provider", "com.card.Card", 0))
        val observed = LinkedBlockingQueue<String>()
        ClientChannel.init(app)
        ClientChannel.initClientImpl(CardDataProvider.AUTHORITY, CLIENT, object : IClient {
            override fun request(requestData: ByteArray) {}
            override fun requestOnce(requestData: ByteArray, callback: (ByteArray) -> Unit) {}
            override fun observe(observeResStr: String, params: ByteArray?, callback: (ByteArray) -> Unit) {
                observed.add(observeResStr + "=" + String(params!!))
                callback("ui".toByteArray())
            }
            override fun replaceObserve(observeResStr: String, params: ByteArray?, callback: (ByteArray) -> Unit) {}
            override fun unObserve(observeResStr: String) {}
            override fun getRequestActionIdentify(params: ByteArray) = ChannelClientProxy.ActionIdentify("", "", "", "")
        })
        val received = LinkedBlockingQueue<String>()

        proxy.observe(KEY, "params".toByteArray(), { received.add(String(it)) })
        ShadowLooper.idleMainLooper()

        assertEquals("$KEY=params", observed.poll(5, TimeUnit.SECONDS))
        assertEquals("ui", received.poll(5, TimeUnit.SECONDS))
        ClientChannel.releaseClientImpl(CardDataProvider.AUTHORITY, CLIENT)
    }

    private companion object {
        const val CLIENT = "card_client"
        const val KEY = "card:3&7&12"
    }
}
