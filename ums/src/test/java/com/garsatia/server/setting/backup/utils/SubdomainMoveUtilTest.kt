/*
 * Checks SubdomainMoveUtil.applySubdomainSwitches, which folds a list of assistant advice switches
 * into the service-switch rows of the settings database. Three service-switch rows are inserted,
 * two of which share brand "7" with brandSwitch 0. After the advice is applied, the weather row
 * must carry the advised sub-domain switch of 0. The pay advice of 1 must turn the brand switch on
 * for both brand-7 rows, including taxi, which had no advice.
 */
package com.garsatia.server.setting.backup.utils

import android.app.Application
import cloud.CloudEntityStore
import cloud.XiaobuAdviceEntity
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import context.AppContextHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubdomainMoveUtilTest {

    @After
    fun tearDown() {
        // the settings database is one per process: its rows would meet a later test's
        CloudEntityStore.settingDatabase.clearAllTables()
    }

    @Test
    fun theAssistantsSwitchesMoveIntoTheServiceSwitchesAndABrandSwitchedOnAnywhereIsOnEverywhere() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // init() opens the settings database that the tear-down clears, and the DAO comes from it.
        val dao = CloudEntityStore.init().serviceSwitchDao()
        // Weather is brand "1" with the default brand switch. Pay and taxi share brand "7", both
        // with brandSwitch 0.
        dao.insertAll(
            listOf(
                ServiceSwitchEntity("weather", "1", null),
                ServiceSwitchEntity("pay", "7", null, brandSwitch = 0),
                ServiceSwitchEntity("taxi", "7", null, brandSwitch = 0)
            )
        )

        // The advice turns weather off (0) and pay on (1). Taxi gets no advice entry.
        SubdomainMoveUtil.applySubdomainSwitches(mutableListOf(XiaobuAdviceEntity("weather", 0), XiaobuAdviceEntity("pay", 1)))

        // Rows are keyed by subDomain so each can be checked by name.
        val rows = dao.getAll().associateBy { it.subDomain }
        // Weather's sub-domain switch takes the advised 0.
        assertEquals(0, rows.getValue("weather").subDomainSwitch)
        // Weather's brand switch is still 1 even though its own switch was turned off.
        assertEquals(1, rows.getValue("weather").brandSwitch)
        // Pay's 1 switches on brand "7", so taxi, the other brand-7 row, reads 1 as well.
        assertEquals(listOf(1, 1), listOf(rows.getValue("pay").brandSwitch, rows.getValue("taxi").brandSwitch))
    }
}
