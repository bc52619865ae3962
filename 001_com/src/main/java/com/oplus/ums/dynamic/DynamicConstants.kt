package com.oplus.ums.dynamic

/** Constants of the dynamic (ULE) card runtime. */
object DynamicConstants {

    /**
     * The service ids of the cards whose data comes from Alipay; their options fall back to the
     * Alipay package when they name no data source. This build's service catalogue names none.
     */
    val ALIPAY_SERVICE_IDS: Set<String> = emptySet()
}
