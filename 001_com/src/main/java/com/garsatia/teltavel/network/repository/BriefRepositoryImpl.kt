/*
 * Sends a brief request on the IO dispatcher with retries and records timing and result data for
 * reporting. On a success code it restores masked text in the response using the request's
 * mapping. Any failure code or caught exception yields null.
 */
package com.garsatia.teltavel.network.repository

import app.network.client.BriefApiClient
import aibrief.config.NetworkConfigProvider
import app.log.AppLogger
import com.garsatia.teltavel.network.bean.LlmResponse
import com.garsatia.teltavel.network.client.constant.BriefErrorCode
import com.garsatia.teltavel.network.utils.ApiTrackData
import com.garsatia.teltavel.network.utils.DataMaskManager
import com.garsatia.teltavel.network.utils.HeaderUtil
import com.garsatia.teltavel.network.utils.NetworkUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.BriefRequest

class BriefRepositoryImpl {

    // 获取完整简要信息
    suspend fun getFullBrief(request: BriefRequest): LlmResponse? {
        return withContext(Dispatchers.IO) {
            try {
                val track = ApiTrackData().apply { startTime = System.currentTimeMillis() }

                // 使用通用的重试方法
                val response = NetworkUtil.executeWithRetry(
                    maxAttempts = NetworkConfigProvider.getCurrentConfig().maxRetries,
                    initialDelay = 1000L,
                    maxDelay = 10_000L,
                    factor = 2.0
                ) {
                    // Each run of this block makes a new record id, so track.requestId holds the
                    // id of the latest attempt.
                    BriefApiClient.apiService.fetchBrief(
                        HeaderUtil.generateRecordId().also { track.requestId = it },
                        request
                    )
                }

                // reportIfComplete runs before the code check, so failed responses are tracked
                // too.
                track.apply {
                    endTime = System.currentTimeMillis()
                    // -1 marks a missing data object or missing content.
                    summaryLength = response.data?.content?.length ?: -1
                    status = response.code
                    type = request.agent
                    requestModel = 0
                }.reportIfComplete()

                if (response.code != BriefErrorCode.SUCCESS.code) {
                    AppLogger.error("BriefNetwork.Repo", "getFullBrief 服务端响应失败，code=${response.code}, msg=${response.msg}")
                    return@withContext null
                }

                // 反脱敏处理：使用 request 中的 maskInfo 恢复原始文本
                val maskInfo = request.desensitization
                // restore runs only when data exists; null content is passed to it as an empty
                // string.
                response.data?.let { data ->
                    data.content = DataMaskManager.restore(
                        maskInfo.mapping,
                        data.content ?: ""
                    )
                }

                return@withContext response

            } catch (e: IllegalStateException) {
                // This handler must stay before the generic Exception handler, which would
                // otherwise also catch IllegalStateException.
                AppLogger.error("BriefNetwork.Repo", "getFullBrief 响应流已关闭，可能是日志拦截器问题", e)
            } catch (e: Exception) {
                AppLogger.error("BriefNetwork.Repo", "getFullBrief 请求失败", e)
            }

            // Reached only after a caught exception.
            null

        }
    }

}
