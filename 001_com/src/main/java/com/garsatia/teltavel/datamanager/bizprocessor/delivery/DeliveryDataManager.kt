package com.garsatia.teltavel.datamanager.bizprocessor.delivery

import app.traffic.DeliveryData
import com.google.gson.Gson
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import kotlin.coroutines.suspendCoroutine
import app.log.AppLogger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A singleton class that fetches parcel express delivery data from a logistics API and
 * extracts the relevant delivery counts.
 *
 * This manager handles network requests to the logistics API, processes the response,
 * and extracts the number of parcels in different delivery states (to be picked up,
 * in transit, being delivered, pending acceptance, and consigned).
 *
 * @property duid A unique device identifier used in the request header.
 * @property ouid A user identifier used in the request header.
 */
class DeliveryDataManager {
    companion object {
        @Volatile
        private var instance: DeliveryDataManager? = null
        /**
         * These header values start empty and are sent as-is until something assigns them.
         */
        var duid = ""
        var ouid = ""
        fun getInstance(): DeliveryDataManager {
            // Double-checked locking: the @Volatile read skips the lock once an instance exists,
            // and the second check inside synchronized stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: DeliveryDataManager().also { instance = it }
            }
        }

        suspend fun fetchDeliveryList(): String {
            // Bridges OkHttp's async enqueue into a suspend call; the coroutine resumes only when
            // the callback fires, with the body or an exception.
            return suspendCoroutine { continuation ->
                val okHttpClient = OkHttpClient()

                val request: Request.Builder = Request.Builder()
                request.addHeader("duid", duid)
                request.addHeader("ouid", ouid)
                request.addHeader("Content-Type", "application/json")
                // The request is a POST with an empty JSON body; only the headers identify the
                // caller.
                request.post("".toRequestBody("application/json".toMediaTypeOrNull()))
                request.url("https://logistics.example/api/logistic/outer/list")

                okHttpClient.newCall(request.build()).enqueue(DeliveryRequestCallback(continuation))
            }
        }

        private const val TAG = "DeliveryDataManager"
    }

    /**
     * Fetches and processes delivery data from the logistics API.
     *
     * This suspending function performs a network request to the logistics API,
     * parses the JSON response, and extracts the counts for different parcel states.
     *
     * @return A [DeliveryData] object containing the counts of parcels in different states,
     *         or `null` if the request fails or the response cannot be processed.
     */
    suspend fun getDeliveryData(bizCandidate: BriefCandidateBiz): DeliveryData? {
        try {
            // No candidate services means no request is sent at all.
            if (bizCandidate.candidateServiceList.isEmpty()) {
                if (AppLogger.isWarnLevel()) AppLogger.w(TAG, "bizCandidate.candidateServiceList size 0")
                return null
            }
            val data = fetchDeliveryList()
            if (AppLogger.isDebugLevel()) AppLogger.i(TAG, "getDeliveryData success,data:$data")
            // Gson can return null for an empty body, so the field access below can throw; the
            // outer catch turns that into null.
            val expressResponse = Gson().fromJson(data, ExpressResponse::class.java)
            // Any application code other than 7000 is treated as failure even when HTTP succeeded.
            if (expressResponse.code != 7000) {
                if (AppLogger.isWarnLevel()) AppLogger.w(TAG, "获取快递信息错误 code = ${expressResponse.code}")
                return null
            }
            val total = expressResponse.data.total
            if (AppLogger.isVerboseLevel()) AppLogger.d(TAG, "获取网络接口快递总数 total = $total")
            // 待取件的数量
            var agentSignCount = 0
            // 运输中的数量
            var deliveringCount = 0
            // 运送中的数量
            var transportCount = 0
            // 受理中的数量
            var acceptCount = 0
            // 寄件中的数量
            var consignCount = 0
            // Counts come from the list entries, not from total; states other than the five listed
            // are ignored.
            expressResponse.data.list.forEach {
                when (it.state) {
                    "AGENT_SIGN" -> agentSignCount++

                    "DELIVERING" -> deliveringCount++

                    "TRANSPORT" -> transportCount++

                    "ACCEPT" -> acceptCount++

                    "CONSIGN" -> consignCount++
                }
            }
            if (AppLogger.isVerboseLevel()) AppLogger.d(
                TAG,
                "获取网络接口待取件的数量 agentSignCount = $agentSignCount, delivering = $deliveringCount, " +
                    "transportCount = $transportCount,acceptCount = $acceptCount,consignCount = $consignCount"
            )
            val count = agentSignCount + deliveringCount + transportCount + acceptCount + consignCount
            // Returning null when every count is zero lets callers treat "nothing pending" the
            // same as "no data". For example, a list holding only unknown states yields null.
            if (count == 0) {
                if (AppLogger.isErrorLevel()) AppLogger.e(TAG, "getDeliveryData no delivery count")
                return null
            } else {
                return DeliveryData(agentSignCount, deliveringCount, transportCount, acceptCount, consignCount)
            }
        } catch (e: Throwable) {
            if (AppLogger.isErrorLevel()) AppLogger.e(TAG, "getDeliveryData fail,msg:${e.message}")
            return null
        }
    }
}
