/*
 * Gson model of the order mapping config: a version plus a list of mappings, each tying a service
 * id to its order services and their weights. Keep stops these classes from being stripped by
 * shrinking. Because each class has a no-argument constructor, fields absent from the JSON keep
 * the initial values shown here.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.ordermapping

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class OrderMappingConfig
{
    // OrderMappingUpdater.updateConfig compares this value and swaps in a new config only when its
    // version is strictly larger.
    @SerializedName("version")
    var version: Long = 0
    @SerializedName("mapping")
    var mapping: MutableList<OrderMapping> = mutableListOf()

    override fun toString(): String {
        return "OrderMappingConfig(version=$version, mapping=$mapping)"
    }

    @Keep
    class OrderMapping
    {
        @SerializedName("service_id")
        var serviceId: String? = ""
        @SerializedName("order_service")
        var mapping: MutableList<OrderService> = mutableListOf()

        override fun toString(): String {
            return "OrderMapping(serviceId=$serviceId, mapping=$mapping)"
        }
    }

    @Keep
    class OrderService
    {
        @SerializedName("order_service_id")
        var orderServiceId: String? = ""
        @SerializedName("weight")
        var weight: Float = 1.0f

        override fun toString(): String {
            return "OrderService(orderServiceId=$orderServiceId, weight=$weight)"
        }
    }
}
