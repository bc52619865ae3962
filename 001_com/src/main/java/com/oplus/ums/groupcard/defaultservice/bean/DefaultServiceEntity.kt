/*
 * Holds one tab's compose and optional service lists, and can repair the tab's first compose
 * service in place when it lacks card config and is unavailable.
 */
package com.oplus.ums.groupcard.defaultservice.bean

import android.content.Context
import androidx.annotation.Keep
import com.oplus.ums.groupcard.defaultservice.ServiceAvailabilityChecker

@Keep
data class DefaultServiceEntity(
    val index: Int = 0,
    val composeName: String? = null,
    val composeServices: List<ServiceBean>?,
    var optionalServices: List<ServiceBean>?,
    var checkedPosition: Int = 0,
    var shouldFilter: Boolean = false
) {
    /**
     * 保证Tab对应的服务正常可用
     */
    fun updateComposeServiceConfigInfoInvalid(context: Context) {
        if (composeServices.isNullOrEmpty()) return

        val composeService = composeServices[0]
        // A service that already has card config is kept, even if unavailable.
        if (composeService.cardConfigInfo != null) return

        //服务可用时无需替换
        if (ServiceAvailabilityChecker.isServiceAvailable(context, composeService.serviceId)) return

        //对选中服务进行替换
        val optionalService = optionalServices?.firstOrNull {
            // Only an optional service with card config qualifies; with none, nothing changes.
            it.cardConfigInfo != null
        } ?: return

        // Overwrites the existing bean's fields, so every holder of this object sees the
        // replacement.
        composeService.apply {
            serviceId = optionalService.serviceId
            name = optionalService.name
            cardConfigInfo = optionalService.cardConfigInfo
            secondHandStatus = optionalService.secondHandStatus
            size = optionalService.size
            subdomain = optionalService.subdomain
            indexInParent = optionalService.indexInParent
        }
    }
}
