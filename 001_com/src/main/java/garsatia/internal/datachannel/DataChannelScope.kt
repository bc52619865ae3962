package garsatia.internal.datachannel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The card SDK's scope for its requests to the card service and their answers: off the caller's
 * thread, and one failed request does not cancel the others.
 */
object DataChannelScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO)
