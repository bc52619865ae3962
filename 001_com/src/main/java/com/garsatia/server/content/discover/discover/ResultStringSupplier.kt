/*
 * Builds a log message on demand: kind 0 joins all three arguments as text, while any other kind
 * casts them and hands them to APKServerProvider.describeQuery.
 */
package com.garsatia.server.content.discover.discover

import android.net.Uri
import com.garsatia.server.content.servicecore.provider.APKServerProvider
import java.io.Serializable
import kotlin.jvm.functions.Function0

class ResultStringSupplier(
    private val first: Any,
    private val second: Comparable<*>,
    private val third: Serializable,
    private val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> "" + first + " + " + second + " pickSupportSize resultList:" + third
            else -> APKServerProvider.describeQuery(
                first as APKServerProvider,
                second as Uri,
                third as Array<String>
            )
        }
    }
}
