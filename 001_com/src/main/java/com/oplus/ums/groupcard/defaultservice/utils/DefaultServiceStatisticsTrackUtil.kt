/*
 * Each public function sends one fixed event id, with an optional map of strings, through
 * TrackUtil.uploadUbiquitousEvent on the application context. Events without details send an empty
 * map.
 */
package com.oplus.ums.groupcard.defaultservice.utils

import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.track.TrackUtil

/** The default-card edit panel's statistics: its exposure, the services it offers and the user's clicks. */
object DefaultServiceStatisticsTrackUtil {
    private fun upload(eventId: String, data: Map<String, String> = emptyMap()) {
        TrackUtil.uploadUbiquitousEvent(UmsEnv.applicationContext, eventId, data)
    }

    fun uploadPanelExposureStatistics() = upload("default_card_panel_exposure")

    /**
     * Both strings are passed on as given; the caller decides how several ids or names are joined.
     */
    fun uploadServicesAvailableStatistics(serviceIds: String, serviceNames: String) =
        upload("default_card_services_available", mapOf("serviceIds" to serviceIds, "serviceNames" to serviceNames))

    fun uploadSaveButtonClickStatistics() = upload("default_card_save_click")

    fun uploadCancelButtonClickStatistics() = upload("default_card_cancel_click")

    fun uploadClickCardStyleConfirmButtonStatistics() = upload("default_card_style_click")

    fun uploadSwitchOpenStatistics(serviceId: String, serviceName: String) =
        upload("default_card_switch_open", mapOf("serviceId" to serviceId, "serviceName" to serviceName))
}
