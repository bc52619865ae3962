// Stand-in for the host's seedling support SDK bean of a card the host failed to create, which can't be had: the type
// the event provider receives, with what the host reports of the failure.
package com.oplus.pantanal.seedling.bean

open class CardCreateErrorBean(
    val errorCode: Int = 0,
    val errorMsg: String? = null,
    val entranceType: Int = 0,
    val entranceName: String? = null,
    val serviceId: String? = null,
    val instanceId: Long? = null
) {
    override fun toString(): String = "CardCreateErrorBean(errorCode=$errorCode, errorMsg=$errorMsg, " +
        "entranceType=$entranceType, entranceName=$entranceName, serviceId=$serviceId, instanceId=$instanceId)"
}
