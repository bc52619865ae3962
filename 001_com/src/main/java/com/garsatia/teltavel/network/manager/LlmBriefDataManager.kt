/*
 * Turns arbitrary data into a single user-role message and masks its JSON when masking is enabled.
 * It then hands the messages and the masking result to MessagesEncryptor to build the request, and
 * sends that request through the shared repository. getFullBrief is a shortcut with fixed flags,
 * while getLLMFullBriefData does the work and returns null when masking fails.
 */
package com.garsatia.teltavel.network.manager

import com.google.gson.Gson
import app.log.AppLogger
import com.garsatia.teltavel.network.bean.BriefAgent
import com.garsatia.teltavel.network.bean.LlmResponse
import com.garsatia.teltavel.network.bean.ROLE
import com.garsatia.teltavel.network.repository.BriefRepositoryImpl
import com.garsatia.teltavel.network.utils.BriefRequestBuilderDesensitizationMessageTypeClosure
import com.garsatia.teltavel.network.utils.DataMaskManager
import com.garsatia.teltavel.network.utils.DataMasker
import com.garsatia.teltavel.network.utils.MessagesEncryptor
import model.BriefMessage
import privacy.Desensitization

object LlmBriefDataManager {
    /**
     * Mutable, so another repository instance can be assigned; each call uses whichever instance
     * is set at that moment.
     */
    var repository = BriefRepositoryImpl()

    suspend fun getFullBrief(
        dataList: Any,
        agent: BriefAgent
    ): LlmResponse? {
        // Not a refresh, no history, integrated mode.
        return getLLMFullBriefData(dataList, agent, false, null, true)
    }



    suspend fun getLLMFullBriefData(
        dataList: Any,
        agent: BriefAgent,
        isRefreshCard: Boolean,
        historyMessage: Map<String, String>?,
        isIntegrate: Boolean
    ): LlmResponse? {
        // 封装请求体
        val dataListStr = when (dataList) {
            null -> "null"
            is Int, is Long, is Double, is Float,
            is Boolean, is Char, is Byte, is Short, is String ->
                dataList.toString()

            else -> Gson().toJson(dataList)        // JavaBean 等复杂对象
        }
        // The whole payload becomes one user message; for example, dataList 42 gives content "42",
        // while a bean gives its Gson JSON.
        val messages = listOf(BriefMessage(ROLE.ROLE_USER.value, dataListStr))
        val llmHelper =
            MessagesEncryptor(agent.type, historyMessage, isIntegrate, isRefreshCard)
        val gson = Gson()
        val json = gson.toJson(messages)

        // 未开启脱敏时原样透传
        val re = if (!DataMaskManager.isEnabled) {
            // With masking off, the Desensitization only wraps the unmasked json.
            Desensitization().apply {
                mapping = ""
                content = json
            }
        } else {
            // Any masking failure, including errors, ends the request with no response rather
            // than sending the unmasked json.
            try {
                DataMasker.mask(json)
            } catch (t: Throwable) {
                AppLogger.error("DataMaskManager", "desensitization error : ${t.message} ", null)
                return null
            }
        }
        val typeToken = BriefRequestBuilderDesensitizationMessageTypeClosure().type
        // The list is rebuilt from json; if Gson yields null, the original messages are used
        // instead.
        var maskedMessagesList = gson.fromJson<List<BriefMessage>>(json, typeToken)
        val finaleMessages = llmHelper.invoke((maskedMessagesList ?: messages), re)

        // Logs the raw, unmasked input at debug level.
        AppLogger.debug(
            "BriefNetwork.Http",
            "原数据：" + when (dataList) {
                null                                -> "null"
                is Int, is Long, is Double, is Float,
                is Boolean, is Char, is Byte, is Short,
                is String                           -> "$dataList"

                else                                -> Gson().toJson(dataList)      // 复杂对象转 JSON
            }
        )

        // Returns null on any repository failure as well as on the masking failure above.
        return repository.getFullBrief(finaleMessages)
    }


}
