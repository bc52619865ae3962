/*
 * Tests CardSwitchingApiService against a Server registered as the only Koin single before each
 * service is made. The Server records every confirm request and answers it with confirmAnswer,
 * which a test may replace. The first test fetches the switching strategies, then queries one id
 * those strategies hold and one they don't, and checks that only the second reaches the server.
 * The second test shows that a server answer without the asked ids gives false for each of them.
 * Its check of the confirm count also shows the answer is not cached, since a repeated query goes
 * to the server again.
 */
package com.oplus.ums.card.configuration.data

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.oplus.ums.card.configuration.data.entity.CardSwitchingConfirmResponse
import com.oplus.ums.card.configuration.data.entity.CardSwitchingMapping
import com.oplus.ums.card.configuration.data.entity.CardSwitchingResponse
import com.oplus.ums.card.configuration.data.entity.ResponseModelV4
import com.oplus.ums.card.configuration.data.entity.TargetStrategy
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchApiService2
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
import org.robolectric.annotation.Config

/** Card switching confirmation: fetched strategies are confirmed from the cache, only misses go to the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardSwitchingApiServiceTest {

    /** The card server can't be reached here: this plays it. */
    private class Server(var confirmAnswer: (List<String>) -> Map<String, Boolean>) : CardSwitchApiService2 {
        /**
         * Each confirm request body in call order, so a test can see which ids reached the server
         * and how often.
         */
        val confirmed = mutableListOf<List<String>>()
        override suspend fun confirmCardSwitching(requestBody: List<String>): CardSwitchingConfirmResponse {
            confirmed += requestBody
            return CardSwitchingConfirmResponse(code = 0, data = confirmAnswer(requestBody))
        }

        /**
         * One mapping from A, with strategies s1 to B and s2 to C; after a fetch, the service
         * answers s1 without asking the server.
         */
        override suspend fun requestCardSwitching() = CardSwitchingResponse(
            code = 0,
            data = listOf(CardSwitchingMapping("A", listOf(TargetStrategy("s1", "B"), TargetStrategy("s2", "C")))),
        )

        override suspend fun requestResponseModel(maxRetryCount: Int) = ResponseModelV4()
    }

    /**
     * By default every asked id is answered false.
     */
    private val server = Server { ids -> ids.associateWith { false } }

    @Before
    fun setUp() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module { single<CardSwitchApiService2> { server } })
        }
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun fetchedStrategiesAreConfirmedFromCacheAndMissesAskTheServer() = runBlocking {
        val service = CardSwitchingApiService()
        service.setLastSyncTime(60_000L)
        service.fetchCardSwitching()

        // s1 is among the fetched strategies and comes back true; s3 is not, so it is confirmed
        // with the server, which answers false.
        assertEquals(mapOf("s1" to true, "s3" to false), service.queryCardSwitches(listOf("s1", "s3")))
        // Only s3 was sent, in a single request.
        assertEquals(listOf(listOf("s3")), server.confirmed)
    }

    @Test
    fun partialServerAnswerTurnsEveryMissFalseAndCachesNothing() = runBlocking {
        // The answer names only x, as true, and leaves y out; the service still reports both ids
        // as false.
        server.confirmAnswer = { mapOf("x" to true) }
        val service = CardSwitchingApiService()
        service.setLastSyncTime(60_000L)

        assertEquals(mapOf("x" to false, "y" to false), service.queryCardSwitches(listOf("x", "y")))
        assertEquals(mapOf("x" to false, "y" to false), service.queryCardSwitches(listOf("x", "y")))
        // Both queries reached the server, so neither result was cached.
        assertEquals(2, server.confirmed.size)
    }
}
