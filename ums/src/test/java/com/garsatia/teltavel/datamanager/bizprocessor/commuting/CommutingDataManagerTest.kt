package com.garsatia.teltavel.datamanager.bizprocessor.commuting

import android.location.Location
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.oplus.ums.stopProgram
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The commute card's route planning, started with the program (UmsApplication from the manifest). */
@RunWith(RobolectricTestRunner::class)
class CommutingDataManagerTest {

    @After
    fun tearDown() = stopProgram()

    /** The service sends the office (39.9 N, 116.4 E) while the device is at 39.95 N, 116.3 E: both points keep their latitude. */
    @Test
    fun theRouteRunsBetweenTheDeviceAndTheServicesDestination() = runBlocking {
        val manager = CommutingDataManager.instance()
        val params = """{"preferenceMapPackageName": "com.autonavi.minimap", "latitude": "39.9", "longitude": "116.4", "destination": "office"}"""
        manager.setSeedlingCardData(BriefServiceInfo("commute", 0, listOf(2), 1.0, BriefBizType.TRAFFIC, extras = mapOf("params_from_service" to params)))
        val device = getMaskedLocation(Location("gps").apply { latitude = 39.95; longitude = 116.3 })
        assertEquals(false, manager.checkStartAndEndPointInvalid(CommutingDataManager.mapPackageName, device))
        // the Amap map shifts a WGS-84 point by well under 0.01 degrees here
        assertEquals(39.95, manager.currentLatLng!!.latitude, 0.01)
        assertEquals(39.9, manager.startLatLng!!.latitude, 0.01)
    }
}
