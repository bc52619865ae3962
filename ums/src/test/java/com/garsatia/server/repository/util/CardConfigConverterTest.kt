/*
 * toCardConfig builds a CardConfig from a CardInfo2 and a service id, and toJsonString serialises
 * it; Gson parses the result back. The test checks that the numeric id, size (as cardLevel), a
 * null description (back as an empty string) and a null display area (back as 0) come through. A
 * non-numeric service id gets the fallback id.
 */
package com.garsatia.server.repository.util

import app.service.entity.CardInfo2
import com.garsatia.server.repository.db.service_govern_db.entity.CardConfig
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

/** The full card info that a service's card configs carry: toCardConfig, then toJsonString. */
class CardConfigConverterTest {

    /**
     * Most optional fields are null so that the converter's defaults show up in the parsed config.
     */
    private fun card() = CardInfo2(
        serviceId = "268450001", size = 4, name = "Weather", preview = null, darkPreview = null, desc = null,
        orderInGroup = 0, packageName = "com.example.weather", componentName = "com.example.weather/.Card",
        category = 2, displayArea = null, loadingIcon = null, loadingBgIcon = null, defaultSubscribed = 0,
        canSubscribed = 0, minHostVersion = null, timestamp = 0L, loadFailImage = null, loadFailDp = null,
        skeletonDarkImage = null, skeletonImage = null, settingUrl = null, settingUrlFluid = null, group = null
    )

    @Test
    fun cardInfoSurvivesTheJsonAndANonNumericServiceGetsTheFallbackId() {
        // The numeric string "268450001" becomes the int id 268450001.
        val json = CardConfigConverter.toCardConfig(card(), "268450001").toJsonString()
        val parsed = Gson().fromJson(json, CardConfig::class.java)
        assertEquals(268450001, parsed.id)
        assertEquals(4, parsed.cardLevel)
        assertEquals("", parsed.cardDesc)
        assertEquals(0, parsed.displayArea)
        // The card still carries a numeric serviceId, yet passing "weather" gives Int.MAX_VALUE -
        // 1 = 2147483646, so the id comes from the second argument.
        assertEquals(Int.MAX_VALUE - 1, CardConfigConverter.toCardConfig(card(), "weather").id)
    }
}
