package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz

import com.garsatia.server.repository.db.service_govern_db.entity.SubDomainEntity
import app.event.UserIntentEvent

// Lazily supplies a value (mostly a log message); kind selects what target is and what is built from it.
// Kinds 0 (a step processor's formats), 3 (a DAO of the safe mapping DAO's database) and 5 (a seedling
// FilteredService's ids), on classes and members that exist nowhere, are not built: nothing creates them.
class DebugMessageSupplier(private val target: Any?, private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            1 -> {
                val entity = target as SubDomainEntity
                "cloudToSubdomain id:${entity.servicePkgId},subdomian:${entity.subdomain},brandcode:${entity.brandCode}" +
                    ",brandName${entity.brandName},supportType:${entity.supportType},supportEntry:${entity.supportEntry}" +
                    ",version:${entity.servicePkgVersion},minhostversion:${entity.minHostVersion}" +
                    ",platformversion:${entity.minPlatformVersion},desc:${entity.brandDesc}"
            }
            2 -> {
                val newestCardEntitySet = target as HashSet<*>
                "[UMS.Seedling] notify card changed newestCardEntitySet=$newestCardEntitySet"
            }
            4 -> {
                val originalRes = target as HashMap<*, *>
                "parseAllLanguageRes originalRes:$originalRes"
            }
            else -> {
                val userIntentEvent = target as UserIntentEvent
                "[dealWithUserEvent] REDUCE_RECOMMEND event:$userIntentEvent"
            }
        }
    }
}
