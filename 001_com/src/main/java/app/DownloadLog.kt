/*
 * Lazily formats a log line from a Ref holder: type 0 reports a download success, others a
 * filtered list.
 */
package app

import kotlin.jvm.internal.Ref

class DownloadLog(private val type: Int, private val owner: Ref.ObjectRef<*>) : () -> String {
    override fun invoke(): String {
        return when (type) {
            0 -> "The download success. itemInfo=${owner.element}"
            else -> "filter serviceId list : ${owner.element}"
        }
    }
}
