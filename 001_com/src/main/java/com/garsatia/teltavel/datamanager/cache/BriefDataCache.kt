/*
 * Collapses concurrent requests for OverallBriefData into one fetch at a time. The caller that
 * wins the mutex runs the supplied fetch and publishes a CompletableDeferred. Results that pass
 * hasBusiness are stored in an AtomicReference with a timestamp. Callers that lose the tryLock
 * poll briefly for that deferred and await it, falling back to the stored entry. The mutex is
 * locked in getOrFetch and released in executeFetch's finally, so executeFetch must only run while
 * the lock is held.
 */
package com.garsatia.teltavel.datamanager.cache

import com.garsatia.teltavel.foundation.model.OverallBriefData
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeout
import app.log.AppLogger
import java.util.concurrent.atomic.AtomicReference

class BriefDataCache {
    /**
     * Holds the last fetched data that passed hasBusiness, or null until such a fetch happens;
     * waitForResult returns it even when expired.
     */
    private val cache = AtomicReference<CacheEntry?>(null)
    private val mutex = Mutex()
    /**
     * Set at the start of executeFetch and cleared in its finally, so a caller arriving after that
     * finds null.
     */
    private val pendingRequest = AtomicReference<CompletableDeferred<OverallBriefData>?>(null)

    private suspend fun awaitPendingRequest(deferred: CompletableDeferred<OverallBriefData>): OverallBriefData {
        return try {
            // Waiters give up after 14000 ms, which is less than the 15000 ms default lifetime of
            // a CacheEntry.
            val result = withTimeout(14000) {
                deferred.await()
            }
            AppLogger.d("BriefDataCache", "awaitPendingRequest: successfully received result")
            result
        } catch (e: Exception) {
            // If the waiter's own coroutine was cancelled, this rethrows instead of serving the
            // cache. A timeout from withTimeout does not cancel the outer context, so it still
            // reaches the fallback.
            currentCoroutineContext().ensureActive()
            AppLogger.e("BriefDataCache", "awaitPendingRequest exception", e)
            val cache = cache.get()
            // Only a fresh entry with business data is served here; otherwise the failure is
            // rethrown as IllegalStateException.
            if (cache?.isExpired == false && cache.data.hasBusiness()) {
                AppLogger.w("BriefDataCache", "handlePendingRequestException: fallback to cache due to exception: ${e.message}")
                return cache.data
            }
            AppLogger.e("BriefDataCache", "handlePendingRequestException: cache.isExpired=${cache?.isExpired},cache.data.isDataValid=${cache?.data?.hasBusiness()}")
            throw IllegalStateException("handlePendingRequestException,await cache exception,msg=${e.message}!")
        }
    }

    private suspend fun executeFetch(fetchData: suspend () -> OverallBriefData): OverallBriefData {
        val deferred = CompletableDeferred<OverallBriefData>()
        pendingRequest.set(deferred)
        return try {
            AppLogger.d("BriefDataCache", "executeFetch: do real fetch begin")
            val newData = fetchData.invoke()
            if (newData.hasBusiness()) {
                cache.set(CacheEntry(newData, System.currentTimeMillis()))
                AppLogger.i("BriefDataCache", "executeFetch: do real fetch done，update cache")
            } else {
                AppLogger.e("BriefDataCache", "executeFetch: do real fetch failed,no update cache!")
            }
            // Waiters receive newData even when it lacked business data and was not cached.
            deferred.complete(newData)
            // The completed deferred stays visible in pendingRequest for a further 10 ms before
            // the finally block clears it.
            delay(10L)
            newData
        } catch (e: Exception) {
            AppLogger.e("BriefDataCache", "executeFetch exception,msg=${e.message}", e)
            deferred.completeExceptionally(e)
            throw e
        } finally {
            // Clearing happens before unlock, so the next lock holder's newly set deferred cannot
            // be nulled by this block.
            pendingRequest.set(null)
            mutex.unlock()
        }
    }

    suspend fun getOrFetch(
        fetchData: suspend () -> OverallBriefData
    ): OverallBriefData {
        AppLogger.d("BriefDataCache", "getOrFetch begin,supportUserCache=false")

        // tryLock does not suspend: losers never queue to fetch; they only wait for the current
        // fetch.
        if (mutex.tryLock()) {
            AppLogger.d("BriefDataCache", "getOrFetch,first thread do real fetch")
            return executeFetch(fetchData)
        }

        AppLogger.d("BriefDataCache", "getOrFetch,other thread ,waiting first thread done")
        return waitForResult()
    }

    private suspend fun waitForResult(): OverallBriefData {
        AppLogger.d("BriefDataCache", "waitForResult waiting first thread done")
        tryWaitForPendingRequests()?.let { return it }
        AppLogger.d("BriefDataCache", "getDataFromCache: checking cache directly")
        // Reached when no pending request was seen; if nothing was ever cached (first fetch failed
        // or lacked business data) this throws.
        return cache.get()?.let { cache ->
            if (cache.isExpired) {
                AppLogger.w("BriefDataCache", "getDataFromCache: cache is expired, but still using it as fallback")
            }
            cache.data
        } ?: throw IllegalStateException("Cache should be available,check your code!")
    }

    private suspend fun tryWaitForPendingRequests(): OverallBriefData? {
        // Checks up to 10 times with 10 ms pauses after the first nine, roughly 90 ms in total,
        // covering the moment before the lock holder sets pendingRequest.
        repeat(10) { retry ->
            pendingRequest.get()?.let { return awaitPendingRequest(it) }
            if (retry < 9) {
                AppLogger.d("BriefDataCache", "tryWaitForPendingRequests: pendingRequests is null, retry ${retry + 1}/10")
                delay(10L)
            } else {
                AppLogger.w("BriefDataCache", "tryWaitForPendingRequests: max retry reached, falling back to cache")
            }
        }
        return null
    }
}
