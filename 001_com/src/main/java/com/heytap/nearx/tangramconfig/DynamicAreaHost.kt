// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig

import com.heytap.nearx.tangramconfig.api.AreaCode
import com.heytap.nearx.tangramconfig.api.AreaHost
import com.heytap.nearx.tangramconfig.impl.AreaHostAdapter
import com.heytap.nearx.tangramconfig.impl.CountryCodeHandler

/**
 * The host of the device's region: on attach it finds the country code and takes the host of its
 * area (see AreaCode), and lets the instance answer area-host configs.
 */
class DynamicAreaHost : AreaHost {
    @Volatile
    private var host: String = ""

    override val configUpdateUrl: String get() = host

    override fun onAttach(cloudConfig: TangramConfigCtrl) {
        cloudConfig.appendEntityAdapter(0, AreaHostAdapter.FACTORY)
        val region = cloudConfig.regionCode().ifEmpty { CountryCodeHandler.getCountryCode(cloudConfig.context, cloudConfig.logger) }
        val area = when (region.uppercase()) {
            "", "CN", "OC" -> AreaCode.CN
            "IN", "ID", "TH", "VN", "MY", "PH", "SG" -> AreaCode.SEA
            "BR", "MX", "CO", "CL", "PE", "AR" -> AreaCode.SA
            else -> AreaCode.EU
        }
        host = area.areaHost().configUpdateUrl
        cloudConfig.logger.d("DynamicAreaHost", "region [$region] uses area $area")
    }

    companion object {
        const val USER_REGION = "persist.sys.region"
        const val TRACK_REGION = "ro.product.region"
    }
}

/** The area hosts of a config: country code, host and area of each row. */
interface AreaHostService {
    fun observeHosts(): com.heytap.nearx.tangramconfig.observable.Observable<List<AreaHostEntity>>
}
