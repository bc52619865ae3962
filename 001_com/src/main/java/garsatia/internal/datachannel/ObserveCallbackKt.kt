/*
 * Derives an observer key by appending "&observeWithCallback" to the callback id.
 */
package garsatia.internal.datachannel

fun buildCallbackKey(callbackId: String): String {
    return callbackId.plus('&').plus("observeWithCallback")
}
