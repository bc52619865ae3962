/*
 * Builds its log line, with the deletion count and the deleted actions, only when invoked.
 */
package com.garsatia.server.content.discover.net

class DeleteIntentLogSupplier(
    val deleteCount: Int,
    val delActions: List<*>
) : () -> Any? {

    override fun invoke(): Any? {
        return "getEffectiveRequest delete intent finished($deleteCount): $delActions"
    }
}
