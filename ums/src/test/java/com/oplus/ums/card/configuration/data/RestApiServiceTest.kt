/*
 * Runs RestApiService with three objects registered in Koin: a Server whose response code a test
 * sets through Server.code, a CardSwitchingApiService, and cloud settings that return defaults.
 * setUp also marks the active network as having validated internet. tearDown stops Koin and resets
 * the two static values that tests change: the user protocol flag and the server code. Each test
 * subscribes to getResponseSubject with test() before calling requestAllData, then waits for
 * results. It checks the result codes the service reports: 1001 on success, 1004 for the refused
 * request and 1006 with the flag off.
 */
package com.oplus.ums.card.configuration.data

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.oplus.ums.card.common.observer.TimeSetObserver
import com.oplus.ums.card.configuration.CloudCardConfigResult
import com.oplus.ums.card.configuration.data.entity.CardSwitchingConfirmResponse
import com.oplus.ums.card.configuration.data.entity.CardSwitchingResponse
import com.oplus.ums.card.configuration.data.entity.ResponseDataVO
import com.oplus.ums.card.configuration.data.entity.ResponseModelV4
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchApiService2
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingDataSource
import com.oplus.ums.card.middle.env.EnvConfigManager
import com.oplus.ums.card.middle.serverconfig.ConfigChangeListener
import com.oplus.ums.card.middle.serverconfig.ServerConfigProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The card config request (RestApiService) publishes the server's configs, and nothing is asked while the main switch is off. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RestApiServiceTest {

    /** The card server can't be reached here: this plays it. */
    private object Server : CardSwitchApiService2 {
        /**
         * The code the success test runs with; tearDown puts it back after the wrong-time test
         * sets 10001.
         */
        var code = 8000
        override suspend fun confirmCardSwitching(requestBody: List<String>) = CardSwitchingConfirmResponse(code = 0)
        override suspend fun requestCardSwitching() = CardSwitchingResponse(code = 0, data = emptyList())
        /**
         * Each answer carries trace id t1, which the success test reads back from the published
         * result.
         */
        override suspend fun requestResponseModel(maxRetryCount: Int) =
            ResponseModelV4(code = code, traceId = "t1", data = ResponseDataVO(dataVersion = 7L))
    }

    /** The cloud settings can't be had here: every value is its default. */
    private object CloudSettings : ServerConfigProvider {
        /**
         * Returns the given default, i, for any key.
         */
        override fun getInt(i: Int, str: String, str2: String) = i
        override fun getStringValue() = ""
        /**
         * Reports the cloud settings as unavailable.
         */
        override fun isAvailable() = false
        override fun registerListener(configChangeListener: ConfigChangeListener) = Unit
        override fun getString(str: String, str2: String): String? = null
    }

    @Before
    fun setUp() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module {
                single<CardSwitchApiService2> { Server }
                single<CardSwitchingDataSource> { CardSwitchingApiService() }
                single<ServerConfigProvider> { CloudSettings }
            })
        }
        // Gives the active network the internet and validated capabilities before any request is
        // made.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @After
    fun tearDown() {
        stopKoin()
        // Reset to false, which is the state mainSwitchOffAsksNothing runs in, since that test
        // never sets it.
        EnvConfigManager.userProtocolAgreed = false
        Server.code = 8000
    }

    @Test
    fun serverConfigsArePublished() = runBlocking {
        EnvConfigManager.userProtocolAgreed = true
        val service = RestApiService()
        // Subscribes before the request, so the result the request publishes is recorded.
        val results = service.getResponseSubject().test()
        service.requestAllData(2, null)

        // awaitCount waits for the first result, or gives up after RxJava's default wait of 5 s.
        results.awaitCount(1)
        // The cast fails the test if the published result is a Failure.
        val result = results.values().first() as CloudCardConfigResult.Success<ResponseModelV4>
        assertEquals("t1", result.data.traceId)
        assertEquals(1001, result.requestResult?.code)
    }

    /** The server refuses a request made with the device's time wrong (10001): it is asked again once the time is set. */
    @Test
    fun aRequestRefusedForAWrongTimeIsAskedAgainOnceTheTimeIsSet() = runBlocking {
        EnvConfigManager.userProtocolAgreed = true
        // The server now answers with code 10001, so the first request fails.
        Server.code = 10001
        val app = RuntimeEnvironment.getApplication()
        // a refresh every 6 minutes or less takes no retry after a failure: only the time set asks again
        val service = RestApiService().apply { refreshInterval = 360 }
        val results = service.getResponseSubject().test()
        service.requestAllData(2, null)
        results.awaitCount(1)
        // The refused request is published as a Failure with code 1004.
        assertEquals(1004, (results.values().first() as CloudCardConfigResult.Failure).requestResult?.code)

        // From here on the server answers with success, so the request made after the time change
        // succeeds.
        Server.code = 8000
        val end = System.currentTimeMillis() + 10_000
        // Waits up to 10 s for the service to register its TimeSetReceiver; a broadcast sent
        // before that would reach no receiver.
        while (shadowOf(app).registeredReceivers.none { it.broadcastReceiver is TimeSetObserver.TimeSetReceiver } && System.currentTimeMillis() < end) Thread.sleep(10)
        shadowOf(app).grantPermissions("oppo.permission.OPPO_COMPONENT_SAFE")
        // The permission is granted to the app before the time-changed broadcast is sent.
        app.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        // Robolectric delivers the broadcast on the main looper, so idling runs the receiver,
        // which asks again.
        shadowOf(Looper.getMainLooper()).idle()
        // The second result comes from the request made after the time change.
        results.awaitCount(2)
        assertEquals(1001, (results.values()[1] as CloudCardConfigResult.Success<*>).requestResult?.code)
    }

    @Test
    fun mainSwitchOffAsksNothing() = runBlocking {
        // The user protocol flag is still false here, so the request is not sent to the server and
        // a Failure with code 1006 is published.
        val service = RestApiService()
        val results = service.getResponseSubject().test()
        service.requestAllData(2, null)

        results.awaitCount(1)
        assertEquals(1006, (results.values().first() as CloudCardConfigResult.Failure).requestResult?.code)
    }
}
