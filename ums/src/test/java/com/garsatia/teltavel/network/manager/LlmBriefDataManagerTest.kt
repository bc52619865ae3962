/*
 * Runs LlmBriefDataManager.getFullBrief against the shared brief test server and against an
 * address where nothing listens. pointAt must come first in each test. It sets the application
 * context, installs a network config with the base URL, retry count and the server's public key,
 * then rebuilds the API clients so they use that config. The first test expects reply code 0, the
 * server's content and the agent name weather recorded by the server. The second expects null.
 */
package com.garsatia.teltavel.network.manager

import aibrief.config.NetworkConfig
import aibrief.config.NetworkConfigProvider
import android.app.Application
import app.network.client.BriefApiClient
import com.garsatia.teltavel.network.bean.BriefAgent
import com.oplus.ums.common.env.UmsEnv
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LlmBriefDataManagerTest {

    private val server = briefTestServer

    private fun pointAt(baseUrl: String, maxRetries: Int = 3) {
        UmsEnv.applicationContext = RuntimeEnvironment.getApplication()
        NetworkConfigProvider.updateConfig(NetworkConfig(baseUrl = baseUrl, maxRetries = maxRetries, publicKey = server.publicKey))
        // Clients are rebuilt after updateConfig, so a config change made without this call would
        // not reach them.
        BriefApiClient.initClients()
    }

    @Test
    fun aFullBriefIsSentEncryptedAndTheServersBriefComesBack() = runBlocking {
        pointAt(server.baseUrl)

        val response = LlmBriefDataManager.getFullBrief(mapOf("weather" to "晴", "temperature" to 25), BriefAgent.WEATHER)!!

        assertEquals(0, response.code)
        assertEquals("晴，25。", response.data?.content)
        assertEquals("weather", server.agents.last())
    }

    @Test
    fun aServerThatCannotBeReachedGivesNoBrief() = runBlocking {
        // Nothing listens on port 1: the connection is refused at once.
        pointAt("http://127.0.0.1:1/", maxRetries = 1)

        assertNull(LlmBriefDataManager.getFullBrief("今天有两场会议", BriefAgent.CALENDAR))
    }
}
