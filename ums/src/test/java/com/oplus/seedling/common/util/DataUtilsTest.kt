package com.oplus.seedling.common.util

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataUtilsTest {

    /**
     * A card's options with an empty entry in the notification id list and a show-host key that
     * is not a number still give a bean: the bad entries are left out and the rest is kept.
     */
    @Test
    fun optionsWithAnEmptyNotificationIdOrAWordHostKeyStillParse() {
        val bean = DataUtils.parseOptions(
            """{"isMilestone":true,"notificationIdList":"[1,,2]","showHostMap":{"1":true,"a":false}}"""
        )

        assertTrue(bean.isMilestone)
        assertEquals(listOf(1, 2), bean.notificationIdList)
        assertEquals(mapOf(1 to true), bean.showHostMap)
    }
}
