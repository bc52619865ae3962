/*
 * Gson-bound model of the calculation strategy config: a version and a list of strategies. Each
 * strategy has a type, per-service settings and a list of weighted dt types. Fields missing from
 * the JSON keep their initial values.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class StrategyConfig{
    @SerializedName("version")
    var version:Long = 0;

    @SerializedName("dt_strategy_config")
    var dtStrategyConfig= mutableListOf<CalculateStrategy>()

    override fun toString(): String {
        return "CalculateStrategyConfig(version=$version, dtStrategyConfig=$dtStrategyConfig)"
    }


    /**
     * serviceConfigList and strategyConfig start empty but become null when the JSON sets them to
     * null, so readers must handle both cases.
     */
    @Keep
    class CalculateStrategy{
        @SerializedName("strategy_type")
        var strategyType:String?=null;

        @SerializedName("service_config")
        var serviceConfigList:MutableList<ServiceConfig>? = mutableListOf();

        @SerializedName("strategy_config")
        var strategyConfig:MutableList<Strategy>? = mutableListOf();

        override fun toString(): String {
            return "CalculateStrategy(strategyType=$strategyType, serviceConfigList=$serviceConfigList, strategyConfig=$strategyConfig)"
        }
    }

    /**
     * Per-service entry. Unlike the lists above, serviceStrategy stays null when the JSON omits
     * it.
     */
    @Keep
    class ServiceConfig{
        @SerializedName("service_id")
        var serviceId:String? = null

        @SerializedName("is_use_personal_strategy")
        var isUsePersonalStrategy:Boolean = false

        /**
         * Stays 0 when the JSON omits it.
         */
        @SerializedName("service_order")
        var serviceOrder:Int = 0

        @SerializedName("service_strategy")
        var serviceStrategy:MutableList<Strategy>?=null

        override fun toString(): String {
            return "ServiceConfig(serviceId=$serviceId, isUsePersonalStrategy=$isUsePersonalStrategy, " +
                    "serviceStrategy=$serviceStrategy)"
        }
    }

    @Keep
    class Strategy{
        @SerializedName("dt_type")
        var dtType:String? =null

        /**
         * 默认权重为1
         */
        @SerializedName("weight")
        var weight:Float = 1.0f

        override fun toString(): String {
            return "Strategy(dtType=$dtType, weight=$weight)"
        }
    }
}
