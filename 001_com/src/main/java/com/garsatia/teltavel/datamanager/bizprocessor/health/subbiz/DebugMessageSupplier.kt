package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz

import com.oplus.pantanal.ums.R
import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.dao.CardIntentMappingDaoSafe
import com.garsatia.server.repository.db.service_govern_db.entity.SubDomainEntity
import app.seedling.FilteredService
import app.event.UserIntentEvent

// Lazily supplies a value (mostly a log message); kind selects what target is and what is built from it
class DebugMessageSupplier(private val target: Any?, private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> (target as StepProcessor).context.resources.getStringArray(R.array.health_step_conclusion_formats)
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
            3 -> ((target as CardIntentMappingDaoSafe).database.value as ServiceGovernDatabase).cardIntentMappingDao()
            4 -> {
                val originalRes = target as HashMap<*, *>
                "parseAllLanguageRes originalRes:$originalRes"
            }
            5 -> {
                val result = (target as List<*>).map { (it as FilteredService).id }
                "Filter exist service result : $result"
            }
            else -> {
                val userIntentEvent = target as UserIntentEvent
                "[dealWithUserEvent] REDUCE_RECOMMEND event:$userIntentEvent"
            }
        }
    }
}
