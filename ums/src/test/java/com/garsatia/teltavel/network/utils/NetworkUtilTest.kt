/*
 * Tests NetworkUtil.executeWithRetry with a count of 3 and millisecond delays. An IOException is
 * retried until the block returns. An IllegalArgumentException is rethrown after the first call.
 */
package com.garsatia.teltavel.network.utils

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.IOException

class NetworkUtilTest {

    @Test
    fun anIoFailureIsRetriedUntilTheRequestSucceeds() = runBlocking {
        var calls = 0
        val result = NetworkUtil.executeWithRetry(3, 1L, 2L, 2.0) {
            // Throws on calls 1 and 2 and returns on call 3, so a result of "ok" with 3 calls
            // proves two retries happened.
            if (++calls < 3) throw IOException("reset") else "ok"
        }
        assertEquals("ok", result)
        assertEquals(3, calls)
    }

    @Test
    fun aFailureThatIsNotRetryableIsThrownAtOnce() {
        var calls = 0
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking { NetworkUtil.executeWithRetry(3, 1L, 2L, 2.0) { calls++; throw IllegalArgumentException() } }
        }
        assertEquals(1, calls)
    }
}
