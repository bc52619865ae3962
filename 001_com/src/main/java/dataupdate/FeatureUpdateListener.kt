package dataupdate

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity

/**
 * Told of the data updates of one feature's services; the card callbacks have already had them, so
 * the listener only records which of the feature's services changed.
 */
open class FeatureUpdateListener {
    fun onUpdate(tag: String, results: List<ResultEntity>) =
        LogUtils2.info("FeatureUpdateListener", "$tag updated: ${results.map { "${it.serviceId}_${it.serviceInstanceId}" }}")
}

class TrafficFeatureDataUpdateListener : FeatureUpdateListener()
class ChargeFeatureDataUpdateListener : FeatureUpdateListener()
class AirportFeatureDataUpdateListener : FeatureUpdateListener()
class ListenFeatureDataUpdateListener : FeatureUpdateListener()
class FlightFeatureDataUpdateListener : FeatureUpdateListener()
class TrainFeatureDataUpdateListener : FeatureUpdateListener()
class ForegroundApplicationUpdateListener : FeatureUpdateListener()
class InstalledApplicationUpdateListener : FeatureUpdateListener()
class ScreenStatusUpdateListener : FeatureUpdateListener()
