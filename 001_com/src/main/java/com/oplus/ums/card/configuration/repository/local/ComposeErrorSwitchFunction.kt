/*
 * Builds a value only when invoked, from its constructor fields. Kind 0 yields a log message for a
 * failed composeInstantCardUrl, and any other kind calls
 * CloudSettingProvider.logBrandEntranceUpdate and returns its result.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.garsatia.server.content.servicecore.provider.CloudSettingProvider
import java.io.Serializable

// composeInstantCardUrl
class ComposeErrorSwitchFunction(private val kindVariable: Int,private val variableValue: Serializable,private val payLoadVariable: Any):()->Any{
    override fun invoke(): Any {
        when(kindVariable){
            // In this branch variableValue must be a Throwable and payLoadVariable a
            // RawCardConfigPO; in the other branch they must be a String and a nullable Int.
            0->{return "composeInstantCardUrl error: ${variableValue as Throwable}, rawCardConfig: ${payLoadVariable as RawCardConfigPO}"}
            else->return CloudSettingProvider.logBrandEntranceUpdate(variableValue as String,payLoadVariable as Int?)
        }
    }
}
