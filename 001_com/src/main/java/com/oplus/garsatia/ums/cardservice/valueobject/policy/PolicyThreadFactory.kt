/*
 * Creates each thread around the given runnable, using the policy's name as the thread name.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy

import java.util.concurrent.ThreadFactory

internal class PolicyThreadFactory(
    private val policy: CardConfigurationPolicy
) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread = Thread(runnable, policy.getPolicyName())
}
