/*
 * Builds a feature-check log line lazily, joining the result flag, the service's package name and
 * the given name when invoked.
 */
package com.garsatia.server.content.scan

import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo

class FeatureResultMessage(val featureResult: Boolean, val serviceInfo: ServiceInfo, val featureName: String) : Function0<Any> {
    override fun invoke(): Any {
        val pkg = serviceInfo.packageName
        return "featureResult : ${featureResult},pkg:${pkg},featureName:${featureName}"
    }

}
