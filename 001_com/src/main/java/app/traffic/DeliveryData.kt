package app.traffic

/**
 * 快递各状态的件数：待取件、派送中、运输中、已揽收、寄件中
 */
data class DeliveryData(
    val agentSignCount: Int,
    val deliveringCount: Int,
    val transportCount: Int,
    val acceptCount: Int,
    val consignCount: Int
)
