/*
 * Gson-bound model of the package mapping config: a version number and a list of entries, each
 * pairing a service id with an app package name. Fields missing from the JSON keep these initial
 * values.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.packagemapping

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class PackageMappingConfig {
    @SerializedName("version")
    var version:Long=0

    @SerializedName("mapping")
    var mapping= mutableListOf<PackageMapping>()

    override fun toString(): String {
        return "PackageMappingConfig(version=$version, mapping=$mapping)"
    }

    @Keep
    class PackageMapping{
        @SerializedName("service_id")
        var serviceId:String?=""

        @SerializedName("app_package_name")
        var appPackageName:String?=""

        override fun toString(): String {
            return "PackageMapping(serviceId=$serviceId, appPackageName=$appPackageName)"
        }
    }
}
