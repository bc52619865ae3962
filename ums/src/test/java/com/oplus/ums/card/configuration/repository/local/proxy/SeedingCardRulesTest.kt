package com.oplus.ums.card.configuration.repository.local.proxy

import android.app.Application
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.vo.CardMaintainVo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules by which the seeding source keeps one config of a type and size. */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own, as SeedingCardProviderProxyTest's: the package helpers bind to the first Koin they see.
@Config(application = Application::class, instrumentedPackages = ["com.oplus.ums.card.configuration.repository.local.impl", "com.oplus.ums.card.configuration.repository.local.proxy"])
class SeedingCardRulesTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun versionLimitsAndMaintenanceDecideWhichConfigIsPublished() {
        startSeeding()
        // A window around any clock: the sandbox's clock is not the test's.
        val maintained = CardMaintainVo(startTime = 0, endTime = Long.MAX_VALUE)
        fun card(type: Int, priority: Int, op: Int, limits: List<String>?, maintain: CardMaintainVo? = null) = RawCardConfigPO(
            type = type, priority = priority, category = 100, serviceId = "s$type$priority", packageName = "a.pkg",
            appVersionLimitOperation = op, appVersionLimitList = limits, cardMaintain = maintain,
        )
        val valid = SeedingCardProviderProxy().convertToValidCardConfigs(arrayListOf(), listOf(
            card(7, 10, 1, listOf("6")), // needs version 6 or later; a.pkg is 5
            card(8, 10, 3, listOf("4", "5")), // one of the listed versions
            card(9, 10, 1, null, maintained), // under maintenance: the other config of its type and size wins
            card(9, 20, 1, null),
            card(10, 10, 9, listOf("1")), // an unknown operation
        ))
        assertEquals(listOf(8 to 10, 9 to 20), valid.map { it.type to it.priority }.sortedBy { it.first })
    }
}
