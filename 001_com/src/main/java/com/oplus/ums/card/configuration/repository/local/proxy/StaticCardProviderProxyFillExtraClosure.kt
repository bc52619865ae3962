/*
 * Acts as a one-argument function reference that describes itself as getInvalidCause of
 * StaticCardProviderProxy bound to the given filter; its own invoke returns 4 for every config.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.VersionUtils2
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import kotlin.jvm.internal.FunctionReferenceImpl

internal class StaticCardProviderProxyFillExtraClosure constructor(receiver: BaseCardFilter) : FunctionReferenceImpl(
    1,
    receiver,
    StaticCardProviderProxy::class.java,
    "getInvalidCause",
    "getInvalidCause(Lcom/oplus/ums/card/configuration/data/po/RawCardConfigPO;)I",
    0
), (Any) -> Any? {
    override fun invoke(input: Any): Any {
        // The input must be a RawCardConfigPO, otherwise this cast throws before any value is
        // returned.
        val po = input as RawCardConfigPO
        val context = Injector.context
        val packageName = po.packageName
        VersionUtils2.DEFAULT_VERSION
        return 4
    }
}
