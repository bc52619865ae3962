package config

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceMapping

/**
 * The service mapping config (the assets' or the cloud's "serviceMappings" file): its version and
 * its mappings. Written from its callers.
 */
class ServiceMappingConfig {
    @JvmField
    var version: String? = null

    @JvmField
    var mappings: List<ServiceMapping>? = null

    override fun toString(): String = "ServiceMappingConfig(version=$version, mappings=${mappings?.size})"
}
