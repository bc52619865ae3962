/*
 * Builds a message by appending the items list's string form to a prefix, after checking that list
 * is non-null under paramName.
 */
package androidx.window.embedding

import kotlin.jvm.internal.Intrinsics

class CheckedMessageBuilder {
    companion object {
        @JvmStatic
        fun buildMessage(list: List<*>?, paramName: String, prefix: String, items: List<*>?): String {
            Intrinsics.checkNotNullParameter(list, paramName)
            return StringBuilder(prefix).append(items).toString()
        }
    }
}
