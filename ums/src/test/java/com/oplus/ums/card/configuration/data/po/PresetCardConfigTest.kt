/*
 * Checks how convertPresetCard picks a preset card's business package from a list of group
 * configs. A group whose cardTypes lists the card's type wins over the card's own group id, and
 * with neither match the package is empty.
 */
package com.oplus.ums.card.configuration.data.po

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.app.Application

/** Preset card configs: the business package comes from the group that lists the card's type, else its group id. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PresetCardConfigTest {

    @Test
    fun businessPackageFollowsTypeThenGroupAndFallsBackToDefaultBrand() {
        val groups = listOf(
            PresetGroupConfigPO(groupId = 7, cardTypes = null, bizPkgNames = mapOf("OPLUS" to "by.group")),
            PresetGroupConfigPO(groupId = 9, cardTypes = listOf(42), bizPkgNames = mapOf("other" to "x", "OPLUS" to "by.type")),
        )
        val byType = PresetCardConfigPO(groupId = 7, type = 42, name = "weather").convertPresetCard(groups)
        assertEquals("by.type", byType.bizPkgName)
        assertEquals(1, byType.dataSource)
        assertEquals("weather", byType.name)
        // No group lists type 1, so the package of group 7, the card's own group, is used.
        assertEquals("by.group", PresetCardConfigPO(groupId = 7, type = 1).convertPresetCard(groups).bizPkgName)
        // A null group list gives an empty package.
        assertEquals("", PresetCardConfigPO(groupId = 3, type = 1).convertPresetCard(null).bizPkgName)
    }
}
