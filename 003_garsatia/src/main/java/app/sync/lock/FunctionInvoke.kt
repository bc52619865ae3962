/*
 * Both extensions ignore their value and callback arguments and return whatever the receiver's
 * invoke() returns.
 */
package app.sync.lock

import app.property.Callback

fun BriefRequest.invokeWithReceiver(value: Any?, p: Callback): Any? = invoke()

fun AnimChannelData.invokeWithReceiverAlt(value: Any?, p: Callback): Any? = invoke()
