/*
 * Two-way function object. Kind 0 takes a freshly loaded list of seeding local configs for a
 * SeedingCardProviderProxy, stores and publishes them, then continues with the cloud load held in
 * second. Any other kind forwards a DefaultServiceListEntity to EditDefaultCardFragment, together
 * with the stored view and fragment.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import android.view.View
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardFragment
import com.oplus.ums.groupcard.defaultservice.bean.DefaultServiceListEntity

class ProxyCallback(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            (first as SeedingCardProviderProxy).let { proxy ->
                (second as di.i_2<Any>).let { loadCloudCardConfigs ->
                    val seedingLocalCardConfigs = p1 as List<Any?>
                    CardLogger.debugLazy("SeedingCardProviderProxy", RefreshRequestCallback(seedingLocalCardConfigs, 0))
                    // Entities are updated and sent before the cloud step starts, so listeners see
                    // the local configs first. The result of the last call is the callback's
                    // return value.
                    proxy.updateEntities(seedingLocalCardConfigs)
                    proxy.sendEntityUpdates()
                    loadCloudCardConfigs.f(proxy.threadProvider.getDispatcher())
                }
            }
        }
        else -> {
            // The arguments are given in a different order from the fields: second is the View and
            // first is the fragment.
            EditDefaultCardFragment.onDefaultServiceListChanged(
                second as View,
                first as EditDefaultCardFragment,
                p1 as DefaultServiceListEntity,
            )
        }
    }
}
