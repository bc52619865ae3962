// Written from its callers: where the account SDK keeps the call chains that wait for upload and the
// upload's times and counts.
package com.platform.usercenter.account.ams.interfaces

import com.platform.usercenter.account.ams.trace.Chain

interface IAcTraceStorage {
    fun saveTraceChain(chain: Chain)

    fun removeTraceChain(traceId: String)

    fun getTraceChainAll(): MutableList<Chain>?

    fun clearTraceChain()

    fun getTraceConfig(key: String, defaultValue: Long): Long

    fun saveTraceConfig(key: String, value: Long)

    fun removeTraceConfig(key: String)
}
